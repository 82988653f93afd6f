package com.BrivaRo.InfluenceReader.adapter;

/**
 * 书架“最近阅读”一行封面：就是 BookHomeHotSellAdapter（setDatas 可给 null，getItem 返回 BookBean）。
 */
public class RecentlyReadAdapter extends BookHomeHotSellAdapter {
}
