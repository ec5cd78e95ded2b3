package com.briteria.wink;

import com.briteria.wink.request.WinkRequest;
import com.briteria.wink.request.WinkStat;

/** 下载处理和状态接口 */
public interface WinkStatHandler {

  /**
   * 请求的状态事件处理
   */
  void onStat(WinkRequest request, WinkStat stat);

}
