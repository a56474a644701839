/*
 * Drives the emulated portal login servlet directly with mock request and config. From the
 * parameters it builds the UsuariIntranetDTO, including three maps built by pairing the values of
 * multi-valued parameters by position, and stores it as "usuSessio". It stores a ContextDTO as
 * "PORTA_FALSA_CONTEXT" only when idUnitatFuncional is non-empty. It then redirects to the context
 * path plus the redirect init parameter, adding set-locale derived from idioma.
 */
package cat.gencat.justicia.ep.architecture.security.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * Login emulat del portal
 * 
 */
class JusCanigoPortaFalsaTest {

	@Test
	void desaLusuariIElContextIRedirigeixAmbLidioma() throws Exception {
		MockHttpServletRequest peticio = peticio("CAT", "7");
		// CAT becomes ca_ES.
		assertEquals("/app/inici?set-locale=ca_ES", entrar(peticio));

		UsuariIntranetDTO usuari = (UsuariIntranetDTO) peticio.getSession().getAttribute("usuSessio");
		assertEquals("CAT c1 123 Nom Cognoms M 5",
				String.join(" ", usuari.getIdioma(), usuari.getCodiUsuari(), usuari.getDni(), usuari.getNom(),
						usuari.getCognoms(), usuari.getMidaLletra(), usuari.getUnitatPerDefecte().toString()));
		// Worked case: the first UNITATS_USUARI value "10,11" pairs with the first GRUPS_USUARI
		// value "1,2", so units 10 and 11 each get [1, 2], and "12" pairs with "3".
		assertEquals("{10=[1, 2], 11=[1, 2], 12=[3]}", usuari.getUnitatsPerfils().toString());
		// Likewise, group value "1,2" pairs with "F1,F2", so groups 1 and 2 each get [F1, F2], and
		// group 3 gets [F3].
		assertEquals("{1=[F1, F2], 2=[F1, F2], 3=[F3]}", usuari.getPerfilsFuncions().toString());
		assertEquals("{1=[100], 2=[100], 3=[200, 201]}", usuari.getPerfilsAplicacions().toString());
		ContextDTO context = (ContextDTO) peticio.getSession().getAttribute("PORTA_FALSA_CONTEXT");
		assertEquals("7", context.getIdUnitatTreball());
		// The work unit is idUnitatFuncional 7, while the scope takes the default unit 5.
		assertEquals("5", context.getIdAmbitUnitatTreball());

		// A new request with a new session; CAS becomes es_ES.
		assertEquals("/app/inici?set-locale=es_ES", entrar(peticio("CAS", "7")));
	}

	@Test
	void senseUnitatFuncionalNoDesaContext() throws Exception {
		// An empty string counts as having no functional unit.
		MockHttpServletRequest peticio = peticio("CAT", "");
		entrar(peticio);
		assertNull(peticio.getSession().getAttribute("PORTA_FALSA_CONTEXT"));
	}

	private static MockHttpServletRequest peticio(String idioma, String idUnitatFuncional) {
		MockHttpServletRequest peticio = new MockHttpServletRequest("GET", "/app/portaFalsa");
		peticio.setContextPath("/app");
		peticio.addParameter("idioma", idioma);
		peticio.addParameter("codiUsuari", "c1");
		peticio.addParameter("nifnie", "123");
		peticio.addParameter("nomUsuari", "Nom");
		peticio.addParameter("cognomsUsuari", "Cognoms");
		peticio.addParameter("midaLletra", "M");
		peticio.addParameter("unitatPerDefecte", "5");
		peticio.addParameter("idUnitatFuncional", idUnitatFuncional);
		// The i-th value of each of these four parameters lines up with the i-th value of the
		// others.
		peticio.addParameter("UNITATS_USUARI", "10,11", "12");
		peticio.addParameter("GRUPS_USUARI", "1,2", "3");
		peticio.addParameter("FUNCIONS_USUARI", "F1,F2", "F3");
		peticio.addParameter("APLICACIONS_USUARI", "100", "200,201");
		return peticio;
	}

	private static String entrar(MockHttpServletRequest peticio) throws Exception {
		// init must run before service so that the servlet has its config with the redirect
		// parameter.
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter("redirect", "/inici");
		JusCanigoPortaFalsa servlet = new JusCanigoPortaFalsa();
		servlet.init(config);
		MockHttpServletResponse resposta = new MockHttpServletResponse();
		servlet.service(peticio, resposta);
		// The target passed to sendRedirect, or null if the servlet did not redirect.
		return resposta.getRedirectedUrl();
	}
}
