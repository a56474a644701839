package cat.gencat.justicia.ep.architecture.security.dto;

import cat.gencat.justicia.ep.common.dto.ContextDTO;
import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.io.Serializable;

/**
 * Credencials necessaries per accedir a aplicacions integrades amb el portal
 * 
 *
 */
public class CredencialsPortalDTO implements Serializable {

	/**
	 * Serializable because it is the principal of an Authentication that may be kept in the
	 * session.
	 */
	private static final long serialVersionUID = -2299971073726860401L;

	/** Usuari de la intranet.*/
	private UsuariIntranetDTO usuariDTO = null;
	/**
	 * Null when neither the request nor the local fallback provides a context.
	 */
	private ContextDTO contexDTO = null;
	
	
	/**
	 * @return the usuariDTO
	 */
	public UsuariIntranetDTO getUsuariDTO() {
		return usuariDTO;
	}
	/**
	 * @param usuariDTO the usuariDTO to set
	 */
	public void setUsuariDTO(UsuariIntranetDTO usuariDTO) {
		this.usuariDTO = usuariDTO;
	}
	/**
	 * @return the contexDTO
	 */
	public ContextDTO getContexDTO() {
		return contexDTO;
	}
	/**
	 * @param contexDTO the contexDTO to set
	 */
	public void setContexDTO(ContextDTO contexDTO) {
		this.contexDTO = contexDTO;
	}
	
	
	
}
