/*
 * Spring Security user that also carries the intranet user DTO, the portal context and the
 * work-unit id. JusticiaPortalUserDetailsService fills these through the setters right after
 * construction, and they stay null until then.
 */
package cat.gencat.justicia.ep.architecture.security;

import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Usuari loguat per Spring Security, emmagatzema el {@link UsuariIntranetDTO}
 * 
 */
public class LoggedUser extends User {

	/**
	 * Identifies the serialized form, so changing it makes previously serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 3817404489898897534L;

	private UsuariIntranetDTO userData;
	private ContextDTO contexDTO = null;
	private String unitatDeTreball = null;

	/**
	 * Spring's User constructor rejects a null or empty username and a null password, so a user
	 * without a DNI fails here.
	 */
	public LoggedUser(String username, String password, boolean enabled, boolean accountNonExpired,
			boolean credentialsNonExpired, boolean accountNonLocked, Collection<GrantedAuthority> authorities) {
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
	}

	public UsuariIntranetDTO getUserData() {
		return userData;
	}

	public void setUserData(UsuariIntranetDTO userData) {
		this.userData = userData;
	}

	public ContextDTO getContexDTO() {
		return contexDTO;
	}

	public void setContexDTO(ContextDTO contexDTO) {
		this.contexDTO = contexDTO;
	}

	public String getUnitatDeTreball() {
		return unitatDeTreball;
	}

	public void setUnitatDeTreball(String unitatDeTreball) {
		this.unitatDeTreball = unitatDeTreball;
	}

}
