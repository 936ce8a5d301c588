/*
 * Localized validator messages, created once through GWT.create and shared as INSTANCE. The
 * compare methods take the other field's title. BCTooLong takes the limit, the measured length and
 * the encoding, in the order ByteCountValidator passes them.
 */
package com.ralvitia.yak.gwt.client.validator;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

import java.math.BigDecimal;

public interface ValidatorMessages extends Messages {
    public static final ValidatorMessages INSTANCE = GWT.create(ValidatorMessages.class);

    public String compareLT(String title);

    public String compareLE(String title);

    public String compareEQ(String title);

    public String compareNE(String title);

    public String compareGE(String title);

    public String compareGT(String title);

    public String BDMin(BigDecimal min);

    public String BDMax(BigDecimal max);

    public String BDPrecision(int precision);
    
    public String BDInvalid();

    public String BCTooLong(int maxLength, int actualLength, String encoding);
}
