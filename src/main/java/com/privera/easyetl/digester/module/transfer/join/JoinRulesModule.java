/*
 * Maps a join element under the transfer pattern to a JoinMeta. Its attributes become properties,
 * and it is passed to the parent's addTransfer when the element closes.
 */
package com.privera.easyetl.digester.module.transfer.join;

import com.privera.easyetl.digester.module.common.DefaultAbstractRulesModule;
import com.privera.easyetl.extend.transfer.join.JoinMeta;

public class JoinRulesModule extends DefaultAbstractRulesModule {

    public static final String JOIN_PATTERN = TRANSFER_PATTERN + "/join";

    @Override
    protected void configure() {
        forPattern(JOIN_PATTERN).createObject().ofType(JoinMeta.class).then().setProperties().then().setNext("addTransfer").withParameterType(JoinMeta.class);
    }
}
