// Stand-in for the Entrust toolkit's ClientSettings: holds no settings.
package com.entrust.toolkit.x509.policies;

public class ClientSettings {
}
