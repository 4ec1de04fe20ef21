/*
 * Carries the user's guide phase beside the Result code and message. phase has no setter, so only
 * the response parser changes it, and an error result built through the constructor keeps the
 * default.
 */
package com.dalvonex.tbox.guide.api.entity;

import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.UserPhaseData;

/**
 * getVeteran's answer: the guide phase the server holds for the user, one of UserPhaseData's
 * PHASE_* values (PHASE_NO_SET when none was reported).
 */
public class UserPhaseResult extends Result {
    private int phase = UserPhaseData.PHASE_NO_SET;

    public UserPhaseResult(int code, String msg) {
        super(code, msg);
    }

    public int getPhase() {
        return phase;
    }

    @Override
    public String toString() {
        return "UserPhaseResult{code=" + getCode() + ", msg=" + getMsg() + ", phase=" + phase + "}";
    }
}
