/*
 * Holds one invitation entry as the mutable fields date_reg, status and to_tuid.
 */
package com.brisaro.common.platform.responses;

import java.util.Date;

public class TangoInvitationResponse {

    public Date date_reg;
    public int status;
    public String to_tuid;
}
