/*
 * Emulates a portal login. It builds a UsuariIntranetDTO from request parameters and stores it
 * under "usuSessio", the key the pre-authentication filter reads by default, together with two "S"
 * flags. It optionally stores a ContextDTO under "PORTA_FALSA_CONTEXT", which the filter reads
 * only when entorn is "LOC". Finally it redirects to the configured page with a locale taken from
 * the user's language.
 */
package cat.gencat.justicia.ep.architecture.security.servlet;

import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

/**
 * Servlet per emular el entorn de portacanvi del portal.
 * 
 *
 */
public class JusCanigoPortaFalsa extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Overriding service makes every HTTP method run this code.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        UsuariIntranetDTO usuari = crearUsuariDummy(request);

        // getSession() creates a session if needed, so the filter finds one on the redirected
        // request.
        request.getSession().setAttribute("usuSessio", usuari);
        request.getSession().setAttribute("noUsarNouPortal", "S");
        request.getSession().setAttribute("portaFalsa", "S");

        // The init parameter is appended unchanged right after the context path.
        String redirectParam = this.getServletConfig().getInitParameter("redirect");

        StringBuffer redirect = new StringBuffer(request.getContextPath()).append(redirectParam);
        redirect.append("?set-locale=");
        // CAT maps to ca_ES, CAS to es_ES, and anything else, including a missing idioma, to
        // ca_ES. For example, contextPath "/ctx", redirect "/app" and idioma CAS give
        // "/ctx/app?set-locale=es_ES".
        if ("CAT".equals(usuari.getIdioma())) {
            redirect.append("ca_ES");
        } else if ("CAS".equals(usuari.getIdioma())) {
            redirect.append("es_ES");
        } else {
            redirect.append("ca_ES");
        }

        // Only the first value counts. If it is absent or blank, nothing is written, and any
        // context stored in the session by an earlier call stays there.
        String[] unitatsUsuari = request.getParameterValues("idUnitatFuncional");
        if (unitatsUsuari != null && unitatsUsuari.length >= 1 && StringUtils.hasText(unitatsUsuari[0])) {
            //Salvar context
            ContextDTO context = new ContextDTO();
            context.setIdUnitatTreball(unitatsUsuari[0]);
            // The same parameter is kept here as text and is also parsed as an Integer into the
            // user's default unit.
            String[] unitatsPerDefecteUsuari = request.getParameterValues("unitatPerDefecte");
            if (unitatsPerDefecteUsuari != null && unitatsPerDefecteUsuari.length >= 1
                    && StringUtils.hasText(unitatsPerDefecteUsuari[0])) {
                context.setIdAmbitUnitatTreball(unitatsPerDefecteUsuari[0]);
            }
            request.getSession().setAttribute("PORTA_FALSA_CONTEXT", context);
        }

        response.sendRedirect(redirect.toString());
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        service(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        service(request, response);
    }

    /**
     * GRUPS_USUARI, UNITATS_USUARI, FUNCIONS_USUARI and APLICACIONS_USUARI are parallel arrays
     * matched by index, and each value is a comma-separated list. Unit, group and application ids
     * go through Integer.valueOf, so a non-numeric item, or one with surrounding spaces, throws
     * NumberFormatException.
     */
    private UsuariIntranetDTO crearUsuariDummy(HttpServletRequest request) {
        System.out.println("***********  crearUsuariDummy  ***********");

        String[] grupsUsuari = request.getParameterValues("GRUPS_USUARI");
        String[] unitatsUsuari = request.getParameterValues("UNITATS_USUARI");

        Map<Integer, List<Integer>> unitatsPerfils = new HashMap<Integer, List<Integer>>();

        // Every unit at index i gets its own list of the groups at the same index. UNITATS_USUARI
        // ["10,11"] with GRUPS_USUARI ["5,6"] gives {10:[5,6], 11:[5,6]}, and a unit repeated at a
        // later index overwrites the earlier entry.
        for (int i = 0; unitatsUsuari != null && i < unitatsUsuari.length; i++) {
            if (StringUtils.hasText(unitatsUsuari[i])) {
                String[] llistaUnitats = unitatsUsuari[i].split(",");
                for (String unitat : llistaUnitats) {
                    if (grupsUsuari != null && i < grupsUsuari.length && StringUtils.hasText(grupsUsuari[i])) {
                        List<Integer> listGrups = new ArrayList<Integer>();
                        String[] llistaGrups = grupsUsuari[i].split(",");
                        for (String grup : llistaGrups) {
                            listGrups.add(Integer.valueOf(grup));
                        }
                        unitatsPerfils.put(Integer.valueOf(unitat), listGrups);
                    }
                }
            }
        }

        // Same pairing for functions, which are kept as strings: GRUPS_USUARI ["5,6"] with
        // FUNCIONS_USUARI ["F1,F2"] gives {5:[F1,F2], 6:[F1,F2]}.
        String[] funcionsUsuari = request.getParameterValues("FUNCIONS_USUARI");
        Map<Integer, List<String>> perfilsFuncions = new HashMap<Integer, List<String>>();

        for (int i = 0; grupsUsuari != null && i < grupsUsuari.length; i++) {
            if (StringUtils.hasText(grupsUsuari[i])) {
                String[] llistaGrups = grupsUsuari[i].split(",");
                for (String grup : llistaGrups) {
                    if (funcionsUsuari != null && i < funcionsUsuari.length && StringUtils.hasText(funcionsUsuari[i])) {
                        List<String> listFuncions = new ArrayList<String>();
                        String[] llistaFuncions = funcionsUsuari[i].split(",");
                        for (String funcio : llistaFuncions) {
                            listFuncions.add(funcio);
                        }
                        perfilsFuncions.put(Integer.valueOf(grup), listFuncions);
                    }
                }
            }
        }

        // Same pairing again, with the applications parsed as integers.
        String[] aplicacionsUsuari = request.getParameterValues("APLICACIONS_USUARI");
        Map<Integer, List<Integer>> perfilsAplicacions = new HashMap<Integer, List<Integer>>();

        for (int i = 0; grupsUsuari != null && i < grupsUsuari.length; i++) {
            if (StringUtils.hasText(grupsUsuari[i])) {
                String[] llistaGrups = grupsUsuari[i].split(",");
                for (String grup : llistaGrups) {
                    if (aplicacionsUsuari != null && i < aplicacionsUsuari.length && StringUtils.hasText(aplicacionsUsuari[i])) {
                        List<Integer> listAplicacions = new ArrayList<Integer>();
                        String[] llistaAplicacions = aplicacionsUsuari[i].split(",");
                        for (String aplicacio : llistaAplicacions) {
                            listAplicacions.add(Integer.valueOf(aplicacio));
                        }
                        perfilsAplicacions.put(Integer.valueOf(grup), listAplicacions);
                    }
                }
            }
        }

        UsuariIntranetDTO usuari = new UsuariIntranetDTO();

        // Parameters are copied as given, so a missing one leaves the field null.
        usuari.setIdioma(request.getParameter("idioma"));
        usuari.setCodiUsuari(request.getParameter("codiUsuari"));
        usuari.setDni(request.getParameter("nifnie"));
        usuari.setNom(request.getParameter("nomUsuari"));
        usuari.setCognoms(request.getParameter("cognomsUsuari"));
        usuari.setUnitatsPerfils(unitatsPerfils);
        usuari.setPerfilsFuncions(perfilsFuncions);
        usuari.setPerfilsAplicacions(perfilsAplicacions);
        usuari.setMidaLletra(request.getParameter("midaLletra"));
        String unitatPerDefecte = request.getParameter("unitatPerDefecte");
        // A blank or missing default unit becomes null instead of being parsed.
        usuari.setUnitatPerDefecte(StringUtils.hasText(unitatPerDefecte) ? Integer.valueOf(unitatPerDefecte) : null);

        return usuari;
    }

}
