/*
 * Tests the pre-authentication filter end to end through one doFilter call each. The filter reads
 * the user from a session attribute, "usuSessio" by default. It takes the context from the request
 * attribute "ccDTO", and only when entorn is "LOC" does it fall back to the session's
 * "PORTA_FALSA_CONTEXT". The filter is backed by the provider built in the user-details test, and
 * the resulting principal is read back from the thread-bound SecurityContextHolder.
 */
package cat.gencat.justicia.ep.architecture.security;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Preautenticacio a partir de la sessio del portal, dins la cadena de filtres
 * 
 */
class JusticiaPortalPreAuthenticatedProcessingFilterTest {

	private final UsuariIntranetDTO usuari = JusticiaPortalUserDetailsServiceTest.credencials("123", null).getUsuariDTO();
	private final ContextDTO contextPortaFalsa = new ContextDTO();
	/**
	 * A new test instance is created per test, so this session is fresh each time and is shared by
	 * every request that peticio() builds within one test.
	 */
	private final MockHttpSession sessio = new MockHttpSession();

	@AfterEach
	void netejar() {
		// The holder is static, thread-bound state; without clearing it, one test's authentication
		// would still be present in the next.
		SecurityContextHolder.clearContext();
	}

	@Test
	void lUsuariDeLaSessioAmbElContextDeLaPeticio() throws Exception {
		ContextDTO context = new ContextDTO();
		sessio.setAttribute("usuSessio", usuari);
		sessio.setAttribute("PORTA_FALSA_CONTEXT", contextPortaFalsa);
		MockHttpServletRequest peticio = peticio();
		// The request attribute takes precedence over the session context even in "LOC", as the
		// assertSame on context shows.
		peticio.setAttribute("ccDTO", context);

		LoggedUser loggedUser = filtrar(filtre("LOC"), peticio);
		assertSame(usuari, loggedUser.getUserData());
		assertSame(context, loggedUser.getContexDTO());
	}

	@Test
	void senseContextNomesEnLocalElDeLaPortaFalsa() throws Exception {
		sessio.setAttribute("usuSessio", usuari);
		sessio.setAttribute("PORTA_FALSA_CONTEXT", contextPortaFalsa);

		assertSame(contextPortaFalsa, filtrar(filtre("LOC"), peticio()).getContexDTO());
		// Needed because, by default, a pre-authenticated filter does not authenticate again while
		// the holder already has an authentication, so the second filtrar would return the first
		// principal.
		SecurityContextHolder.clearContext();
		// In "PRO" the session context from the emulated login is ignored, and with no "ccDTO" the
		// principal has no context.
		assertNull(filtrar(filtre("PRO"), peticio()).getContexDTO());
	}

	@Test
	void lUsuariEsLlegeixDeLatributConfigurat() throws Exception {
		// Only "usuariPortal" is set, with no "usuSessio", so the user is found only if the
		// configured name is really used.
		sessio.setAttribute("usuariPortal", usuari);
		JusticiaPortalPreAuthenticatedProcessingFilter filtre = filtre("PRO");
		filtre.setPortalSessionAttribute("usuariPortal");

		assertSame(usuari, filtrar(filtre, peticio()).getUserData());
	}

	@Test
	void senseSessioOSenseUsuariLaPeticioContinuaSenseAutenticar() throws Exception {
		// The first request has no session at all; the second has the shared session but no user
		// attribute in it.
		for (MockHttpServletRequest peticio : Arrays.asList(new MockHttpServletRequest(), peticio())) {
			MockFilterChain cadena = new MockFilterChain();
			filtre("LOC").doFilter(peticio, new MockHttpServletResponse(), cadena);
			// The chain received the same request, so the filter passed it on rather than stopping
			// it.
			assertSame(peticio, cadena.getRequest());
			assertNull(SecurityContextHolder.getContext().getAuthentication());
		}
	}

	private static JusticiaPortalPreAuthenticatedProcessingFilter filtre(String entorn) {
		JusticiaPortalPreAuthenticatedProcessingFilter filtre = new JusticiaPortalPreAuthenticatedProcessingFilter();
		// With no custom security service, authenticated users get only PERMIS_USER.
		filtre.setAuthenticationManager(new ProviderManager(JusticiaPortalUserDetailsServiceTest.proveidor(null)));
		// entorn is set by reflection on the private field; the tests use "LOC" and "PRO".
		ReflectionTestUtils.setField(filtre, "entorn", entorn);
		return filtre;
	}

	private MockHttpServletRequest peticio() {
		MockHttpServletRequest peticio = new MockHttpServletRequest();
		peticio.setSession(sessio);
		return peticio;
	}

	private static LoggedUser filtrar(JusticiaPortalPreAuthenticatedProcessingFilter filtre, MockHttpServletRequest peticio)
			throws Exception {
		filtre.doFilter(peticio, new MockHttpServletResponse(), new MockFilterChain());
		// The cast holds because the provider's details service produces LoggedUser; if no
		// authentication was set, getAuthentication() is null and this throws.
		return (LoggedUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
	}
}
