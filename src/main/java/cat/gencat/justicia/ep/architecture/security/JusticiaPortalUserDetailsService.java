/*
 * Turns an authentication whose principal is a CredencialsPortalDTO into a LoggedUser. When an
 * IJusticiaSecurityService is set, it asks that service for role names using the context's
 * work-unit id, and PERMIS_USER is always added. Without the service, the user gets PERMIS_USER
 * only. The username is the user's DNI, the password is "-", all account flags are true, and the
 * user DTO, context and work-unit id are attached. A principal of another type, or one without a
 * user, raises UsernameNotFoundException.
 */
package cat.gencat.justicia.ep.architecture.security;

import cat.gencat.justicia.ep.architecture.security.dto.CredencialsPortalDTO;
import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.AuthenticationUserDetailsService;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Generador d'autoritats per un usuari loguat amb el portal
 * 
 */
public class JusticiaPortalUserDetailsService implements AuthenticationUserDetailsService<Authentication> {

	private final static Log LOG = LogFactory.getLog(JusticiaPortalUserDetailsService.class);

	/**
	 * Optional and injected through the setter; when it is null the default authorities are used
	 * instead.
	 */
	IJusticiaSecurityService customSecurity;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.springframework.security.core.userdetails.AuthenticationUserDetailsService# loadUserDetails(org.springframework.security.core.Authentication)
	 */
	public UserDetails loadUserDetails(Authentication token) throws UsernameNotFoundException {

		LoggedUser user = null;
		List<GrantedAuthority> authorities = null;
		List<String> roles;
		CredencialsPortalDTO credencialsDTO = null;
		String idUnitatTreball = null;
		
		LOG.debug("Ini -> loadUserDetails(");

		// Fails for a wrapper built by the filter from a session that lacks the user attribute,
		// because its user is null.
		if (token.getPrincipal() instanceof CredencialsPortalDTO && ((CredencialsPortalDTO) token.getPrincipal()).getUsuariDTO() != null) {
			
			credencialsDTO = (CredencialsPortalDTO)token.getPrincipal();
			// The work-unit id is null when there is no context, and it is passed to the service
			// as the context id in that case too.
			idUnitatTreball = (credencialsDTO.getContexDTO()!=null)?credencialsDTO.getContexDTO().getIdUnitatTreball():null;
			if (customSecurity != null) {
				// The returned list is iterated and searched directly, so the service has to
				// return a list, possibly empty.
				roles = customSecurity.obtenirPermisosUsuariIntranet(idUnitatTreball, credencialsDTO.getUsuariDTO());

				authorities = new ArrayList<GrantedAuthority>();
				for (String role : roles) {
					authorities.add(new SimpleGrantedAuthority(role));
					
				}
				
				//S'ha d'afegir el PERMIS_USER per defecte, per mes que no tingui cap unitat-grup assignat.
				if (!roles.contains("PERMIS_USER")){					
					
					authorities.add(new SimpleGrantedAuthority("PERMIS_USER"));
					
				}
				
			}else{
				authorities = getDefaultAuthoritiesFromUsuariIntranet(credencialsDTO.getUsuariDTO(), credencialsDTO.getContexDTO());
			}
			
			LOG.debug("DNI::" + credencialsDTO.getUsuariDTO().getDni());
			// The DNI becomes the Spring username; "-" fills the password, which is never checked,
			// and enabled, non-expired, non-locked are all true.
			user = new LoggedUser(credencialsDTO.getUsuariDTO().getDni(), "-", true, true, true, true, authorities);
			user.setUserData(credencialsDTO.getUsuariDTO());
			user.setContexDTO(credencialsDTO.getContexDTO());
			// Stores the same id used for the role lookup so that later code can read which work
			// unit the roles belong to.
			user.setUnitatDeTreball(idUnitatTreball);			
			
			LOG.debug(user);
			LOG.debug("End <- loadUserDetails(");
			return user;
		}else{
			LOG.error("No existeix cap UsuariIntranetDTO a la sessio::"+token.getPrincipal());
			throw new UsernameNotFoundException("No existeix cap UsuariIntranetDTO a la sessio");
		}

		
	}

	/**
	 * Obte l'autenticacio per defecte donat un {@link UsuariIntranetDTO} i un {@link ContextDTO}
	 * 
	 * @param usuari
	 * @param context
	 * @return
	 */
	protected List<GrantedAuthority> getDefaultAuthoritiesFromUsuariIntranet(UsuariIntranetDTO usuari,
			ContextDTO context) {

		// Ignores both arguments and always returns a single PERMIS_USER authority. It is
		// protected so a subclass can derive authorities from the user or context.
		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();

		authorities.add(new SimpleGrantedAuthority("PERMIS_USER"));

		LOG.debug("PERMISOS ASSIGNATS -> " + authorities);
		return authorities;
	}

	/**
	 * @return the customSecurity
	 */
	public IJusticiaSecurityService getCustomSecurity() {
		return customSecurity;
	}

	/**
	 * @param customSecurity
	 *            the customSecurity to set
	 */
	public void setCustomSecurity(IJusticiaSecurityService customSecurity) {
		this.customSecurity = customSecurity;
	}

}
