/*
 * Immutable record of one accepted invitation: recipient id and name, registration date and chip
 * reward.
 */
package com.brisaro.common.platform.responses;

import java.util.Date;

/**
 * <p/>
 *  The invitation accepted response
 * <p/>
 */
@SuppressWarnings("unused")
public class InvitationAcceptedResponse {
    public final long to_general_uid;
    public final String to_name;
    public final int chips_amount_reward;
    public final Date date_reg;

    /**
     * date_reg comes before chips_amount_reward here, which is not the field declaration order, so
     * callers must follow this parameter order.
     */
    public InvitationAcceptedResponse(final long to_general_uid, final String to_name, final Date date_reg, final int chips_amount_reward) {
        this.to_general_uid = to_general_uid;
        this.to_name = to_name;
        this.date_reg = date_reg;
        this.chips_amount_reward = chips_amount_reward;
    }
}
