/*
 * Reads restore output whose entries give only the partition and its local tier state file.
 */
package kafka.tier.tools;

import kafka.tier.tools.common.RestoreRawOutputInfoLocal;

public class UnfreezeLogStartOffsetRawInputLocal extends UnfreezeLogStartOffsetRawInput<RestoreRawOutputInfoLocal> {
    public UnfreezeLogStartOffsetRawInputLocal() {
        super(RestoreRawOutputInfoLocal.class);
    }
}
