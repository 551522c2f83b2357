package com.calbeto.wzking.tinyredpacket;

import com.lannevel.box.base.BaseReply;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of tasks/small_list: the small red packs and their countdowns.
 */
public class RedData extends BaseReply<RedData.DataBean> {

    public static class DataBean implements Serializable {
        private List<TinyRedPack> red_envelope_list;

        public List<TinyRedPack> getRed_envelope_list() {
            return red_envelope_list;
        }
    }
}
