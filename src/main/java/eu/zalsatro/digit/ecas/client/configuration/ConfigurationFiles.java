package eu.zalsatro.digit.ecas.client.configuration;

import java.util.Collections;
import java.util.List;

final class ConfigurationFiles {
    
    /**
     * Looks for configuration files in the given ECAS configuration, unwrapping any 
     * ECAS configuration wrappers
     * @param ecasConfiguration Configuration to look at
     * @return List of configuration files, or empty list if the configuration provides none
     */
    static List getConfigurationFiles(EcasConfigurationIntf ecasConfiguration) {
        EcasConfigurationIntf workConfiguration = ecasConfiguration;
        // Wrappers may be nested, so unwrap until a non-wrapper is reached.
        while (workConfiguration instanceof AbstractEcasConfigurationWrapper) {
            workConfiguration = ((AbstractEcasConfigurationWrapper) workConfiguration).getEcasConfiguration();
        }
        // Only these two types report files. Any other type gets the shared immutable empty list,
        // which callers must not modify.
        if (workConfiguration instanceof EcasConfigurationView) return ((EcasConfigurationView) workConfiguration).getConfigurationFiles();
        if (workConfiguration instanceof EcasConfiguration) return ((EcasConfiguration) workConfiguration).getConfigurationFiles();
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Static helpers only; no instances.
     */
    private ConfigurationFiles() {}
    
}
