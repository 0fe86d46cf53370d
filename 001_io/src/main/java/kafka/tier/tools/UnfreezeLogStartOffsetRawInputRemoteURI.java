/*
 * Reads restore output whose entries also carry a remote URI; events are still built from each
 * entry's state file.
 */
package kafka.tier.tools;

import kafka.tier.tools.common.RestoreRawOutputInfoRemoteURI;

public class UnfreezeLogStartOffsetRawInputRemoteURI extends UnfreezeLogStartOffsetRawInput<RestoreRawOutputInfoRemoteURI> {
    public UnfreezeLogStartOffsetRawInputRemoteURI() {
        super(RestoreRawOutputInfoRemoteURI.class);
    }
}
