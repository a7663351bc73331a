package com.dev.beautydiary.parser;

/**
 * 搜索结果以两列显示，与喜欢列表同样解析 data.statuses.list（类型 11 的日记卡片）。
 */
public class SearchFeedListParser extends LikeFeedListParser {
}
