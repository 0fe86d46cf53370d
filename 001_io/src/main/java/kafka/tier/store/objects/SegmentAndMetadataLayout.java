package kafka.tier.store.objects;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The fragments of a combined object, in the order they are stored, with their sizes in bytes.
 */
public final class SegmentAndMetadataLayout {
    private final LinkedHashMap<FragmentType, Long> fragmentSizes;

    public SegmentAndMetadataLayout(Map<FragmentType, Long> fragmentSizes) {
        this.fragmentSizes = new LinkedHashMap<>(fragmentSizes);
    }

    public Map<FragmentType, Long> fragmentSizes() {
        return fragmentSizes;
    }

    /**
     * The [start, end) byte range of a fragment in the combined object, if the object holds it.
     */
    public Optional<long[]> byteRange(FragmentType fragmentType) {
        long start = 0;
        for (Map.Entry<FragmentType, Long> entry : fragmentSizes.entrySet()) {
            if (entry.getKey() == fragmentType) {
                return Optional.of(new long[]{start, start + entry.getValue()});
            }
            start += entry.getValue();
        }
        return Optional.empty();
    }
}
