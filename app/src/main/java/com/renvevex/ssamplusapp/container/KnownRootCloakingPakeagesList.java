/*
 * Holds one value typed as Object rather than String, unlike the sibling list holders. Readers of
 * getknownRootCloakingPackages must check or cast its runtime type themselves; it stays null after
 * the no-argument constructor.
 */
package com.renvevex.ssamplusapp.container;

public class KnownRootCloakingPakeagesList {
    public Object json_knownRootCloakingPackages;

    public KnownRootCloakingPakeagesList() {

    }
    public KnownRootCloakingPakeagesList(Object knowncloackingpackages) {
        json_knownRootCloakingPackages = knowncloackingpackages;
    }

    public void setknownRootCloakingPackages(Object json_knownRootCloakingPackages) {
        this.json_knownRootCloakingPackages = json_knownRootCloakingPackages;
    }

    public Object getknownRootCloakingPackages() {
        return json_knownRootCloakingPackages;
    }
}
