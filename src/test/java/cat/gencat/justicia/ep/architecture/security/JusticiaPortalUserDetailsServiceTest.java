/*
 * Tests the portal user-details service as Spring's PreAuthenticatedAuthenticationProvider calls
 * it. The principal must be a CredencialsPortalDTO, otherwise UsernameNotFoundException. The
 * username is the DNI, and authorities are PERMIS_USER followed by the roles returned by the
 * optional IJusticiaSecurityService, which is queried with the work unit id on every
 * authentication. The static helpers credencials and proveidor are also used by the filter test.
 */
package cat.gencat.justicia.ep.architecture.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cat.gencat.justicia.ep.architecture.security.dto.CredencialsPortalDTO;
import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationProvider;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

/**
 * Usuari loguat a partir de les credencials del portal, tal com l'obte Spring Security
 * 
 */
class JusticiaPortalUserDetailsServiceTest {

	/**
	 * Records each idContext the custom service receives, to check how often it is called and with
	 * which unit.
	 */
	private final List<String> contextsDemanats = new ArrayList<String>();

	@Test
	void elServeiDeLaplicacioDonaLesAutoritatsDeLaUnitat() {
		CredencialsPortalDTO credencials = credencials("123", "U1");
		List<String> rols = new ArrayList<String>(Arrays.asList("ROL_A"));
		// The lambda returns the same mutable list on each call, so editing rols later changes
		// what the next authentication receives.
		IJusticiaSecurityService servei = (idContext, usuari) -> {
			contextsDemanats.add(idContext);
			return rols;
		};

		LoggedUser usuari = (LoggedUser) autenticar(servei, credencials).getPrincipal();
		assertEquals("123", usuari.getUsername());
		assertSame(credencials.getUsuariDTO(), usuari.getUserData());
		assertSame(credencials.getContexDTO(), usuari.getContexDTO());
		assertEquals("U1", usuari.getUnitatDeTreball());
		// Order matters: PERMIS_USER comes first, then the service's roles in the order returned.
		assertEquals(Arrays.asList("PERMIS_USER", "ROL_A"), autoritats(usuari.getAuthorities()));

		// Makes the service also return PERMIS_USER; the second result still has two entries, so a
		// duplicate is not listed twice.
		rols.add("PERMIS_USER");
		assertEquals(Arrays.asList("PERMIS_USER", "ROL_A"), autoritats(autenticar(servei, credencials).getAuthorities()));
		// Two authentications produce two calls, each with unit "U1", so results are not cached
		// between authentications.
		assertEquals(Arrays.asList("U1", "U1"), contextsDemanats);
	}

	@Test
	void senseServeiNomesPermisUser() {
		CredencialsPortalDTO credencials = credencials("123", null);
		// A null context must give a null work unit instead of failing.
		credencials.setContexDTO(null);

		LoggedUser usuari = (LoggedUser) autenticar(null, credencials).getPrincipal();
		assertEquals(Arrays.asList("PERMIS_USER"), autoritats(usuari.getAuthorities()));
		assertNull(usuari.getUnitatDeTreball());
	}

	@Test
	void unAltrePrincipalEsRebutja() {
		// A plain String principal is rejected, and the exception comes out of the provider's
		// authenticate.
		assertThrows(UsernameNotFoundException.class, () -> autenticar(null, "123"));
	}

	/**
	 * The user carries only the DNI and the context only the unit id; every other field stays
	 * null.
	 */
	static CredencialsPortalDTO credencials(String dni, String idUnitatTreball) {
		UsuariIntranetDTO usuari = new UsuariIntranetDTO();
		usuari.setDni(dni);
		ContextDTO context = new ContextDTO();
		context.setIdUnitatTreball(idUnitatTreball);
		CredencialsPortalDTO credencials = new CredencialsPortalDTO();
		credencials.setUsuariDTO(usuari);
		credencials.setContexDTO(context);
		return credencials;
	}

	/**
	 * The raw cast, with its warnings suppressed, fits the service to the provider's setter, which
	 * expects an AuthenticationUserDetailsService for PreAuthenticatedAuthenticationToken.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static PreAuthenticatedAuthenticationProvider proveidor(IJusticiaSecurityService customSecurity) {
		JusticiaPortalUserDetailsService servei = new JusticiaPortalUserDetailsService();
		servei.setCustomSecurity(customSecurity);
		PreAuthenticatedAuthenticationProvider proveidor = new PreAuthenticatedAuthenticationProvider();
		proveidor.setPreAuthenticatedUserDetailsService((AuthenticationUserDetailsService) servei);
		return proveidor;
	}

	private Authentication autenticar(IJusticiaSecurityService customSecurity, Object principal) {
		// Credentials are an empty string rather than null, since the provider does not
		// authenticate a token with null credentials.
		return proveidor(customSecurity).authenticate(new PreAuthenticatedAuthenticationToken(principal, ""));
	}

	/**
	 * Keeps iteration order so that assertions can compare ordered lists of authority names.
	 */
	private static List<String> autoritats(Iterable<? extends GrantedAuthority> autoritats) {
		List<String> noms = new ArrayList<String>();
		for (GrantedAuthority autoritat : autoritats) {
			noms.add(autoritat.getAuthority());
		}
		return noms;
	}
}
