package com.sollevel.accumulator;

/**
 * A named node of an accumulator tree: either an OMAccumulator holding other nodes or an
 * OMLeafAccumulator holding one value.
 */
public abstract class AbstractAccumulator implements Cloneable {

    protected final String mName;

    protected AbstractAccumulator(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public AbstractAccumulator clone() {
        try {
            return (AbstractAccumulator) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
