/*
 * Package-private subtype that fixes ReqBase's type argument to List<ReqInfoBO>.
 */
package com.prirotor.common.util;

import com.prirotor.bo.req.ReqInfoBO;

import java.util.List;

class ReqInfoListBase extends ReqBase<List<ReqInfoBO>> {
}
