/*
 * Four creature dispositions; only BOSS refuses bonding, as bondable returns.
 */
package jp.lordavik.architectspalette.model;

/**
 * 建創界Mobの性質。ボスだけは好物を与えても仲間にならない。
 */
public enum CreatureDisposition {
    FRIENDLY,
    NEUTRAL,
    HOSTILE,
    BOSS;

    public boolean bondable() {
        return this != BOSS;
    }
}
