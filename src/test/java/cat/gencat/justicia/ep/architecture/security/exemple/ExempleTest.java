/*
 * Runs the example server on a free port and walks the whole flow. The emulated login must answer
 * 302 to /inici with the locale and set a session cookie. Replaying that cookie must give 200 and
 * the user line, and a request without it must get 403. The server is always stopped in finally.
 */
package cat.gencat.justicia.ep.architecture.security.exemple;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

/**
 * L'exemple en un contenidor de servlets amb Spring Security: login emulat i despres la pagina protegida
 * 
 */
class ExempleTest {

	@Test
	void laPortaFalsaObreLaSessioQueLaSeguretatReconeix() throws Exception {
		Server server = Exemple.iniciar(0);
		try {
			// Reads the actual bound port, since 0 was requested.
			String app = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
			HttpURLConnection portaFalsa = obrir(app + "/portaFalsa?idioma=CAS&codiUsuari=c1&nifnie=123&nomUsuari=Anna"
					+ "&cognomsUsuari=Puig&midaLletra=M&unitatPerDefecte=5&idUnitatFuncional=7"
					+ "&UNITATS_USUARI=10&GRUPS_USUARI=1&FUNCIONS_USUARI=F1&APLICACIONS_USUARI=100", null);
			assertEquals(302, portaFalsa.getResponseCode());
			String redireccio = portaFalsa.getHeaderField("Location");
			// idioma=CAS becomes set-locale=es_ES.
			assertEquals(app + "/inici?set-locale=es_ES", redireccio);

			// Keeps only the name=value part of Set-Cookie and drops attributes such as Path.
			HttpURLConnection inici = obrir(redireccio, portaFalsa.getHeaderField("Set-Cookie").split(";")[0]);
			assertEquals(200, inici.getResponseCode());
			try (Scanner pagina = new Scanner(inici.getInputStream(), "UTF-8")) {
				// The unit is 7 from idUnitatFuncional, not the default unit 5; with no custom
				// service, the only authority is PERMIS_USER.
				assertEquals("usuari=123 autoritats=[PERMIS_USER] unitat=7 set-locale=es_ES", pagina.nextLine());
			}

			// Without the cookie there is no session and no user, so the request is refused.
			assertEquals(403, obrir(app + "/inici", null).getResponseCode());
		} finally {
			server.stop();
		}
	}

	private static HttpURLConnection obrir(String url, String cookie) throws Exception {
		HttpURLConnection connexio = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location can be checked and the cookie
		// passed on by hand.
		connexio.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connexio.setRequestProperty("Cookie", cookie);
		}
		return connexio;
	}
}
