/*
 * Builds the pre-authenticated principal from the caller's existing HTTP session. It takes the
 * intranet user from a configurable session attribute and the context from the request attribute
 * "ccDTO"; in the "LOC" environment it falls back to the context that JusCanigoPortaFalsa stores
 * in the session. Both values are wrapped in a CredencialsPortalDTO. Spring's pre-authentication
 * support hands that wrapper to JusticiaPortalUserDetailsService, which turns it into a
 * LoggedUser. A request without a session yields a null principal, so Spring skips authentication
 * for it.
 */
package cat.gencat.justicia.ep.architecture.security;

import cat.gencat.justicia.ep.architecture.security.dto.CredencialsPortalDTO;
import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;

/**
 * Autentificacio amb el portal a traves d'una sessio web
 * 
 *
 */
public class JusticiaPortalPreAuthenticatedProcessingFilter extends AbstractPreAuthenticatedProcessingFilter {

	private final static Log LOG = LogFactory.getLog(JusticiaPortalPreAuthenticatedProcessingFilter.class);
	
	IJusticiaSecurityService customSecurity;
	
	/**
	 * Session key of the intranet user. The default "usuSessio" is the same key
	 * JusCanigoPortaFalsa writes, and the setter can change it.
	 */
	private String portalSessionAttribute = "usuSessio";
	
	/**
	 * Injected from the "entorn" property. Only the value "LOC" enables the session fallback for
	 * the context.
	 */
	@Value("${entorn}")
	private String entorn;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter#
	 * getPreAuthenticatedCredentials(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
		// Credentials are a constant empty string: identity comes only from the session contents,
		// and no password is checked here.
		return "";
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter#
	 * getPreAuthenticatedPrincipal(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {

		UsuariIntranetDTO usuariDTO = null;
		CredencialsPortalDTO credencialsDTO = null;
		ContextDTO cdto;

		LOG.debug("Ini -> getPreAuthenticatedPrincipal(");


		// FIXME Verificar com gestionar Principals
		HttpSession session = request.getSession(false);
		if (session != null) {

			// At debug level, writes every session attribute's name, class and value to the log
			// before anything is read.
			Enumeration<String> ls = session.getAttributeNames();
			LOG.debug("HTTPSESSION =====");
			while (ls.hasMoreElements()) {
				String pname = ls.nextElement();
				Object value = session.getAttribute(pname);
				LOG.debug(pname + "=" + value.getClass().getName());
				LOG.debug(pname + "=" + value);
			}
			// If the attribute is absent, usuariDTO stays null but is still wrapped below.
			// JusticiaPortalUserDetailsService then rejects it with UsernameNotFoundException.
			usuariDTO = (UsuariIntranetDTO) session.getAttribute(portalSessionAttribute);
			// The context placed on the request takes priority, and the session fallback is
			// consulted only when it is missing.
			cdto = (ContextDTO) request.getAttribute("ccDTO");
			if (cdto == null){
				// Outside "LOC" a missing request context simply leaves cdto null.
				if ("LOC".equals(entorn)){
					//Ve de la porta falsa (JusCanigoPortaFalsa)
				    cdto = (ContextDTO) session.getAttribute("PORTA_FALSA_CONTEXT");
				}
					
			}
			LOG.debug("CanviContext.CC_DTO :"+cdto);
			LOG.debug("HTTPSESSION END: =====");

			// Once a session exists, a non-null wrapper is returned even when both the user and
			// the context are null.
			credencialsDTO = new CredencialsPortalDTO();
			credencialsDTO.setUsuariDTO(usuariDTO);
			credencialsDTO.setContexDTO(cdto);
			
			LOG.debug("End <- getPreAuthenticatedPrincipal(");
			return credencialsDTO;
		}else{
			//Sense sessio en el portal: la peticio continua sense autenticar
			return null;
		}
	
	}

	public String getPortalSessionAttribute() {
		return portalSessionAttribute;
	}

	public void setPortalSessionAttribute(String portalSessionAttribute) {
		this.portalSessionAttribute = portalSessionAttribute;
	}



}
