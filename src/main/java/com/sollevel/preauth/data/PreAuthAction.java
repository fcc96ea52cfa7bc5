package com.sollevel.preauth.data;

/**
 * What the pre-authentication check told the client to do with a network; execute.nextCommand
 * names the next step (e.g. "stayAssociatedToNetwork").
 */
public class PreAuthAction {

    public static class Execute {
        public String nextCommand;
    }

    public Execute execute = new Execute();
}
