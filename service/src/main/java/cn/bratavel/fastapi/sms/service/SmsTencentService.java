/*
 * Declares sending one templated SMS to a phone number, returning a RetMsg.
 */
package cn.bratavel.fastapi.sms.service;

import cn.bratavel.fastapi.object.RetMsg;

public interface SmsTencentService {

    public RetMsg<Object> sendMessage(String templateStr, String phoneNumber, String[] props) throws Exception;

}
