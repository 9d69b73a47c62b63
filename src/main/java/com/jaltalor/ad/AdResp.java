/*
 * Holds the parsed config answer. The fields under data switch reporting on or off, set how native
 * ads are timed, and set the cooldowns.
 */
package com.jaltalor.ad;

/**
 * The ad backend's config answer. valid is set once a code 200 answer arrives.
 */
public class AdResp {
    /**
     * The tests show -1 here when the server could not be reached.
     */
    public int code;
    public boolean valid;
    public Data data;

    public static class Data {
        // 1: report ad states
        public int v01;
        // 1: report position states
        public int v02;
        // native ad 4 on every v07-th request; 0: never
        public int v07;
        // 1: native ad 5 after the player is idle
        public int v08;
        // native ad cooldown in ms, when positive
        public int v09;
        // cooldown of all placements in ms
        public int v10;
    }
}
