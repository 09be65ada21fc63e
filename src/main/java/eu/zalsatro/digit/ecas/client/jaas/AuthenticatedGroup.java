/*
 * A final group type, created only within its package, that passes its name to AbstractGroup and
 * is typed as a CudGroup.
 */
package eu.zalsatro.digit.ecas.client.jaas;

final class AuthenticatedGroup extends AbstractGroup implements CudGroup {

    private static final long serialVersionUID = 6561539856062974668L;

    AuthenticatedGroup(String name) {
        super(name);
    }
}
