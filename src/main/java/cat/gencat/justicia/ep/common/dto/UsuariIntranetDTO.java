/*
 * Serializable holder for the intranet user that the portal keeps in the HTTP session: identity
 * and display strings plus three maps of integer ids. The maps chain together. A unit id in
 * unitatsPerfils leads to a list of group ids, and each of those group ids is a key in both
 * perfilsFuncions and perfilsAplicacions. Getters and setters pass values straight through with no
 * copying or checks, so any field may be null.
 */
package cat.gencat.justicia.ep.common.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Usuari de la intranet, tal com el deixa el portal a la sessio
 * 
 */
public class UsuariIntranetDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idioma;
	private String codiUsuari;
	private String dni;
	private String nom;
	private String cognoms;
	private String midaLletra;
	/** Grups de cada unitat.*/
	private Map<Integer, List<Integer>> unitatsPerfils;
	/** Funcions de cada grup.*/
	private Map<Integer, List<String>> perfilsFuncions;
	/** Aplicacions de cada grup.*/
	private Map<Integer, List<Integer>> perfilsAplicacions;
	/**
	 * Boxed so it can stay null when no default unit is given; the emulated portal login fills it
	 * by parsing the unitatPerDefecte parameter, so "5" becomes 5.
	 */
	private Integer unitatPerDefecte;

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getCodiUsuari() {
		return codiUsuari;
	}

	public void setCodiUsuari(String codiUsuari) {
		this.codiUsuari = codiUsuari;
	}

	public String getDni() {
		return dni;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getCognoms() {
		return cognoms;
	}

	public void setCognoms(String cognoms) {
		this.cognoms = cognoms;
	}

	public String getMidaLletra() {
		return midaLletra;
	}

	public void setMidaLletra(String midaLletra) {
		this.midaLletra = midaLletra;
	}

	/**
	 * Returns the stored map itself rather than a copy, and the setter stores the caller's map as
	 * given, so edits on either side are shared with this object.
	 */
	public Map<Integer, List<Integer>> getUnitatsPerfils() {
		return unitatsPerfils;
	}

	public void setUnitatsPerfils(Map<Integer, List<Integer>> unitatsPerfils) {
		this.unitatsPerfils = unitatsPerfils;
	}

	public Map<Integer, List<String>> getPerfilsFuncions() {
		return perfilsFuncions;
	}

	public void setPerfilsFuncions(Map<Integer, List<String>> perfilsFuncions) {
		this.perfilsFuncions = perfilsFuncions;
	}

	public Map<Integer, List<Integer>> getPerfilsAplicacions() {
		return perfilsAplicacions;
	}

	public void setPerfilsAplicacions(Map<Integer, List<Integer>> perfilsAplicacions) {
		this.perfilsAplicacions = perfilsAplicacions;
	}

	public Integer getUnitatPerDefecte() {
		return unitatPerDefecte;
	}

	public void setUnitatPerDefecte(Integer unitatPerDefecte) {
		this.unitatPerDefecte = unitatPerDefecte;
	}

}
