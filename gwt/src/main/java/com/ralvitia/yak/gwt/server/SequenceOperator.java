/*
 * Supplies successive sequence values as BigDecimal through one method.
 */
package com.ralvitia.yak.gwt.server;

import java.math.BigDecimal;

public interface SequenceOperator {
    /**
     * 获取序列下个值。
     * 
     * @return 获取下个Sequence值。
     */
    BigDecimal getNextValue();
}
