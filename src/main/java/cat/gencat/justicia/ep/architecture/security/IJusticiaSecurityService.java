package cat.gencat.justicia.ep.architecture.security;

import cat.gencat.justicia.ep.common.dto.UsuariIntranetDTO;

import java.util.List;

/**
 * Servei per la generacio d'autoritats per a un usuari
 * 
 *
 */
public interface IJusticiaSecurityService {
    /**
     * Obte el llistat d'autoritats donat un identificador de context i un {@link UsuariIntranetDTO}
     * 
     * @param idContext
     * @param usuari
     * @return
     */
    public List<String> obtenirPermisosUsuariIntranet(String idContext, UsuariIntranetDTO usuari);
}
