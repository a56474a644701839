package cat.gencat.justicia.ep.common.dto;

import java.io.Serializable;

/**
 * Context de treball de l'usuari al portal
 * 
 */
public class ContextDTO implements Serializable {

	/**
	 * Serializable because instances are stored in the HTTP session and as request attributes.
	 * Either id may be null.
	 */
	private static final long serialVersionUID = 1L;

	/** Unitat de treball.*/
	private String idUnitatTreball;
	/** Ambit de la unitat de treball.*/
	private String idAmbitUnitatTreball;

	public String getIdUnitatTreball() {
		return idUnitatTreball;
	}

	public void setIdUnitatTreball(String idUnitatTreball) {
		this.idUnitatTreball = idUnitatTreball;
	}

	public String getIdAmbitUnitatTreball() {
		return idAmbitUnitatTreball;
	}

	public void setIdAmbitUnitatTreball(String idAmbitUnitatTreball) {
		this.idAmbitUnitatTreball = idAmbitUnitatTreball;
	}

}
