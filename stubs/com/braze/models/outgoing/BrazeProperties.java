// Stands for the Braze SDK's event properties (not served, a plain stand-in).
package com.braze.models.outgoing;

public class BrazeProperties {
}
