package com.sollevel.accumulator;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of accumulators (leaf values and nested groups), collected over a transaction such
 * as a connection and written out with its logs.
 */
public class OMAccumulator extends AbstractAccumulator {

    private ArrayList<AbstractAccumulator> mList = new ArrayList<>();

    public OMAccumulator(String name) {
        super(name);
    }

    public synchronized void addLeafAccumulator(OMLeafAccumulator leaf) {
        mList.add(leaf);
    }

    public synchronized void addAccumulator(OMAccumulator child) {
        mList.add(child);
    }

    public synchronized boolean hasChildAccumulator(String name) {
        for (AbstractAccumulator acc : mList)
            if (acc instanceof OMAccumulator && acc.getName().equals(name))
                return true;
        return false;
    }

    /** Removes the child groups of that name. */
    public synchronized void removeAccumulator(String name) {
        for (int i = mList.size() - 1; i >= 0; i--)
            if (mList.get(i) instanceof OMAccumulator && mList.get(i).getName().equals(name))
                mList.remove(i);
    }

    /** The value of this group's leaf of that key (the last one added), or null. */
    public synchronized String getValue(String key) {
        String value = null;
        for (AbstractAccumulator acc : mList)
            if (acc instanceof OMLeafAccumulator && acc.getName().equals(key))
                value = ((OMLeafAccumulator) acc).getValue();
        return value;
    }

    /** This group's child group of that name (the last one added), or null. */
    public synchronized OMAccumulator getAccumulator(String name) {
        List<OMAccumulator> all = getAllAccumulators(name);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** This group's child groups of that name, in the order they were added. */
    public synchronized List<OMAccumulator> getAllAccumulators(String name) {
        List<OMAccumulator> all = new ArrayList<>();
        for (AbstractAccumulator acc : mList)
            if (acc instanceof OMAccumulator && acc.getName().equals(name))
                all.add((OMAccumulator) acc);
        return all;
    }

    /** A copy of this group's entries, leaves and child groups, in the order they were added. */
    public synchronized List<AbstractAccumulator> getList() {
        return new ArrayList<>(mList);
    }

    /** A deep copy: later changes to this tree do not reach the copy. */
    @Override
    public synchronized OMAccumulator clone() {
        OMAccumulator copy = (OMAccumulator) super.clone();
        copy.mList = new ArrayList<>();
        for (AbstractAccumulator acc : mList)
            copy.mList.add(acc.clone());
        return copy;
    }

    /** The tree as a JSON member, "name":{"key":"value",...}. */
    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder(JSONObject.quote(mName)).append(":{");
        List<AbstractAccumulator> list = mList;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append('}').toString();
    }
}
