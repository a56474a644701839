/*
 * Starts an embedded Jetty web app at /app. A ContextLoaderListener loads the Spring root context
 * from classpath exemple/seguretat.xml, and a DelegatingFilterProxy sends every request through
 * its springSecurityFilterChain bean. /portaFalsa emulates the portal login and redirects to
 * /inici, which prints the logged user. iniciar returns the started server, and main blocks on it.
 */
package cat.gencat.justicia.ep.architecture.security.exemple;

import cat.gencat.justicia.ep.architecture.security.LoggedUser;
import cat.gencat.justicia.ep.architecture.security.servlet.JusCanigoPortaFalsa;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.filter.DelegatingFilterProxy;

/**
 * Exemple: aplicacio web a /app en un Jetty, amb la seguretat de exemple/seguretat.xml.
 * El port es la propietat de sistema "port" (8080 per defecte).
 * 
 */
public class Exemple {

	public static void main(String[] args) throws Exception {
		// The port comes from the system property "port", defaulting to 8080; join blocks until
		// the server stops.
		iniciar(Integer.getInteger("port", 8080)).join();
	}

	/**
	 * A port of 0 lets the system pick a free port, as the test does.
	 */
	public static Server iniciar(int port) throws Exception {
		// Sessions are required because the emulated login stores the user in the session and the
		// security filter reads it from there.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		context.setInitParameter("contextConfigLocation", "classpath:exemple/seguretat.xml");
		context.addEventListener(new ContextLoaderListener());
		// The proxy finds the bean in the root context on first use; only REQUEST dispatches are
		// filtered, not forwards or includes.
		context.addFilter(new FilterHolder(new DelegatingFilterProxy("springSecurityFilterChain")), "/*",
				EnumSet.of(DispatcherType.REQUEST));
		// The servlet redirects to the context path plus this value, e.g.
		// /app/inici?set-locale=es_ES.
		context.addServlet(JusCanigoPortaFalsa.class, "/portaFalsa").setInitParameter("redirect", "/inici");
		context.addServlet(Inici.class, "/inici");

		// Bound to loopback only.
		Server server = new Server(new InetSocketAddress("localhost", port));
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * Pagina d'inici: mostra l'usuari loguat
	 */
	public static class Inici extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Relies on the security chain stopping unauthenticated requests before this point;
			// the test shows they get 403.
			LoggedUser usuari = (LoggedUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			response.setContentType("text/plain;charset=UTF-8");
			// ExempleTest asserts this exact line format.
			response.getWriter().println("usuari=" + usuari.getUsername() + " autoritats=" + usuari.getAuthorities()
					+ " unitat=" + usuari.getUnitatDeTreball() + " set-locale=" + request.getParameter("set-locale"));
		}
	}
}
