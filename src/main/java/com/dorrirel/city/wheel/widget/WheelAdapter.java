package com.dorrirel.city.wheel.widget;

/**
 * 滑轮的适配器接口。
 */
public interface WheelAdapter {
    
    /**
     * 获取项目的总数
     */
    int getItemsCount();
    
    /**
     * 获取一个项目，索引在范围[0, ItemsCount)内。
     * @param index the item index
     * @return the wheel item text or null
     */        
    String getItem(int index);
    
    /**
     * 获取项目文本的最大长度，用于计算首选宽度。
     * @return the maximum length of item text
     */
    int getMaximumLength();
}
