/*
 * Holds a single static, mutable list of lottery info entities.
 */
package app.dialog;

import com.calbeto.wzking.lottery.LotteryInfoEntity;

import java.util.List;

/**
 * 抽奖数据
 */
public class LotteryHolder {
    public static List<LotteryInfoEntity> lotteryInfos;
}
