package com.dalvonex.indexlib.IndexBar.helper;

import com.dalvonex.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * <p>描述：索引数据处理接口
 * 数据需要继承 {@link BaseIndexPinyinBean}
 */
public interface IIndexBarDataHelper {
    /**
     * 将原始的数据 源 转为带拼音首字母的javabean
     *
     * @param originData 传入的数据
     */
    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> originData);

    /**
     * 填充要展示的 index, 比如原始数据是 热门城市数据, index 就可以为 ★ ,自定义的索引
     * 只要它不在默认的 A~Z 就OK了, 或者  ！ ， # 这些特殊符号
     *
     * @param originData 传入的数据
     */
    IIndexBarDataHelper fillIndexTag(List<? extends BaseIndexPinyinBean> originData);

    /**
     * 遍历 排序好后的数据源,获取 sortedList 中index 变化的 item
     * 并且添加对应 索引tag 到 indexDataList 中, 记录 index 变化的 item 的 index 到 tagIndexList 中
     *
     * @param sortedList   传入已经排序好的集合
     * @param indexDataList 存放 tag index的集合 一般是 A~Z
     * @param tagIndexList  存放 index 变化的 item 的 index
     */
    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sortedList, List<String> indexDataList,
                                            List<Integer> tagIndexList);

    /**
     * 对原始数据进行排序
     */
    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas);

}
