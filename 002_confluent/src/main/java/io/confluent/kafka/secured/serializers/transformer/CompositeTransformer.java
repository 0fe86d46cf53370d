/*
 * Chains transformers so that each stage's output becomes the next stage's input, with types
 * matched only through unchecked casts. Stages come from a constructor, from setStages, or from
 * configure, which reads them through CompositeTransformerConfig. The no-argument constructor
 * leaves the stages null, so transform throws until configure or setStages has run. close shuts
 * down each stage that is AutoCloseable.
 */
package io.confluent.kafka.secured.serializers.transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

public class CompositeTransformer<S, T> implements Transformer<S, T>, Configurable, AutoCloseable {

    @SuppressWarnings("unchecked")
    private List<Transformer<Object, Object>> stages;



    public CompositeTransformer(List<Transformer<?, ?>> stages) {
        // The cast through a raw List drops the generic types, so mismatched stage types are not
        // caught here.
        this.stages = (List<Transformer<Object, Object>>) (List) stages;
    }

    public CompositeTransformer(Transformer<?, ?>... stages) {
        this(Arrays.asList(stages));
    }

    public CompositeTransformer() {
        this.stages = null;
    }

    @Override
    public T transform(String topic, Headers headers, S source) {
        if (stages == null) {
            throw new IllegalStateException("Transformer not configured");
        }
        // With stages A then B the result is B(A(source)); with an empty list, as from noop, the
        // source comes back unchanged.
        Object data = source;
        for (Transformer<Object, Object> stage : stages) {
            data = stage.transform(topic, headers, data);
        }

        return (T) data;
    }

    @Override
    public void configure(Map<String, ?> config) {
        CompositeTransformerConfig cfg = new CompositeTransformerConfig(config);

        setStages(cfg.getStages());
    }

    @Override
    public void close() {
        if (stages != null) {
            for (Transformer<?, ?> stage : stages) {
                if (stage instanceof AutoCloseable) {
                    // Exceptions from one stage's close are swallowed so the remaining stages
                    // still get closed.
                    try {
                        ((AutoCloseable) stage).close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public <Q> CompositeTransformer<S, Q> compose(Transformer<T, Q> stage) {
        // Builds a new composite and leaves this one unchanged; it throws NullPointerException if
        // this instance has no stages yet.
        List<Transformer<?, ?>> stages = new ArrayList<>(this.stages.size() + 1);
        stages.addAll(this.stages);
        stages.add(stage);

        return new CompositeTransformer<>(stages);
    }

    public CompositeTransformer<S, T> setStages(Transformer<?, ?>... stages) {
        // This overload keeps the fixed-size list that Arrays.asList backs with the given array,
        // while the List overload copies its input.
        this.stages = (List<Transformer<Object, Object>>) (List) Arrays.asList(stages);

        return this;
    }

    public CompositeTransformer<S, T> setStages(List<Transformer<Object, Object>> stages) {
        if (stages == null) {
            this.stages = null;
        } else {
            this.stages = new ArrayList<>(stages);
        }

        return this;
    }


    public static <S, T, Q> CompositeTransformer<S, Q> of(Transformer<S, T> stage1, Transformer<T, Q> stage2) {
        return new CompositeTransformer<>(stage1, stage2);
    }

    public static <S> CompositeTransformer<S, S> noop() {
        return new CompositeTransformer<>(Collections.<Transformer<?,?>>emptyList());
    }
}
