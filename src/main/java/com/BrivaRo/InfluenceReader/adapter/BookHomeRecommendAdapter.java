package com.BrivaRo.InfluenceReader.adapter;

/**
 * 书城首页免费、新书推荐、热销、收藏四个横条的封面格子：就是 BookHomeHotSellAdapter（无参构造 + setDatas）。
 */
public class BookHomeRecommendAdapter extends BookHomeHotSellAdapter {
}
