package eu.zalsatro.digit.ecas.client.validation;

/**
 * Interface that maps ECAS roles to user defined roles.
 */
public interface RoleMapperIntf {
    
    /**
     * Maps an ECAS role to a user defined role.
     * @param ecasRule the ECAS role to map.
     * @return the user defined roles (potentially multiple comma separated roles).
     * @throws RoleMappingException if the mapping could not be achieved.
     */
    String map(final String ecasRule) throws RoleMappingException;
    

}   // RoleMapperIntf{}
