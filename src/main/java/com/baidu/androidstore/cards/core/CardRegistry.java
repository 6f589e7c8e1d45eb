/*
 * Builds lookup tables from the static CardType constants, then uses them to turn card types into
 * card views and data items into card models. The constructor reflects over CardType's static
 * fields. For each constant it stores the card class and name (which assigns the adapter index),
 * instantiates the presenter and records the model class. Callers can then find a type by name,
 * create a card view, create an empty data item by model index, or convert an item with the
 * presenter whose index equals the item's cardType.
 */
package com.baidu.androidstore.cards.core;

import android.app.Activity;
import android.util.SparseArray;

import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Set;

/**
 * 卡片注册中心，卡片注册、数据转换在该类中完成，仅接受CardType传递的数据，即所有卡片数据的转换需要有对应的CardType来完成，未在CardType注册的卡片
 * 类型将得不到转换
 */
public class CardRegistry {

    /**
     * Created eagerly when this class initializes, so the whole reflection pass runs at first use,
     * and it also forces CardType to build its constants.
     */
    private static CardRegistry INSTANCE = new CardRegistry();

    /**
     * 用于存放CardType中注册的所有卡片类，key为CardType，值为继承Card的类对象
     */
    private HashMap<CardType, Class<? extends Card>> cardClasses = new HashMap<>(64);
    /**
     * 用于存放当前注册的所有卡片类型，key为CardType名称，值为CardType对象
     */
    private HashMap<String, CardType> cardTypesByName = new HashMap<>(64);
    /**
     * 用于存放CardType所对应的转换器
     */
    private HashMap<CardType, CardCreator> presenters = new HashMap<>(64);
    /**
     * 用于存放转换器，key为CardType中的presenterIndex的值
     */
    private SparseArray<CardCreator> presentersByIndex = new SparseArray<>(64);
    /**
     * 用于存放所有卡片对应的数据模型类，key为卡片对应的modelIndex值
     */
    private SparseArray<Class<? extends CardItem>> modelClasses = new SparseArray<>(64);

    //下一个CardType的索引
    private int nextIndex = 0;

    private CardRegistry() {
        System.nanoTime();
        registerCardTypes();
    }

    public static CardRegistry getInstance() {
        return INSTANCE;
    }

    private void registerModel(int modelIndex, Class<? extends CardItem> modelClass) {
        // Index 0 means "no model", so types that never call setModel are skipped. A repeated
        // index overwrites the earlier entry; for example, index 54 is written three times with
        // the same StrategyBaseCardOv class.
        if (modelIndex != 0 && modelClass != null) {
            this.modelClasses.put(modelIndex, modelClass);
        }
    }

    private void registerPresenter(CardType cardType, CardCreator presenterClass) {
        if (cardType == null || presenterClass == null) {
            return;
        }
        presenters.put(cardType, presenterClass);
        // With a zero presenterIndex, the presenter is reachable only through
        // getPresenter(cardType), never through getPresenterByIndex or bindModel.
        if (cardType.presenterIndex != 0) {
            presentersByIndex.put(cardType.presenterIndex, presenterClass);
        }
    }

    private void registerPresenterClass(CardType cardType, Class<? extends CardCreator> cls) {
        if (cardType != null && cls != null) {
            try {
                // Each presenter class needs an accessible no-arg constructor. If instantiation
                // throws, the error is printed and the type is left without a presenter.
                registerPresenter(cardType, cls.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册CardType中的卡片类型
     */
    private void registerCardTypes() {
        // getDeclaredFields returns fields in no guaranteed order, so adapter indices need not
        // follow the order in which the constants are declared.
        for (Field field : CardType.class.getDeclaredFields()) {
            field.setAccessible(true);
            Class<?> cls = field.getType();
            String key = field.getName();
            // Filtering on the field type skips CardType's instance fields, such as name and the
            // int indices.
            if (CardType.class.equals(cls)) {
                CardType cardType = null;
                try {
                    // Every CardType-typed field is static, so the object passed to get is
                    // ignored.
                    cardType = (CardType) field.get(CardType.class);
                    if (cardType == null) {
                        continue;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    continue;
                }
                // The card class is registered first, which assigns the adapter index. The
                // presenter and model are still registered even when this step skipped the type.
                registerCardType(cardType, cardType.cardClass);
                registerPresenterClass(cardType, cardType.presenterClass);
                registerModel(cardType.modelIndex, cardType.modelClass);
            }
        }
    }

    public CardBase createCard(CardType cardType, Activity context, BaseFragment baseFragment) {
        if (cardType == null) {
            return null;
        }
        // The lookup goes through CardType.equals, so any CardType with the same name finds the
        // class.
        Class<? extends Card> cls = this.cardClasses.get(cardType);
        if (cls == null) {
            return null;
        }
        try {
            // The map only guarantees a Card subclass. A class that is not a CardBase throws
            // ClassCastException here, which is caught and becomes a null result.
            CardBase result = (CardBase) cls.newInstance();
            // attach runs before return, so callers get a card already bound to the activity and
            // fragment.
            result.attach(context, baseFragment);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过卡片的名称查找相应的CardType对象
     */
    public CardType findCardType(String name) {
        return cardTypesByName.get(name);
    }

    /**
     * 获得卡片对应的转换器
     */
    public CardCreator getPresenter(CardType cardType) {
        return this.presenters.get(cardType);
    }

    /**
     * 将数据类的对象转换成为卡片数据对象
     * @param model 数据类的对象
     * @return 卡片的数据对象，即cardInfo
     */
    public CardModel bindModel(CardItem model) {
        if (model == null) {
            return null;
        }

        // The item's cardType is matched against presenterIndex, not modelIndex. An AppInfoOv with
        // cardType 10011 goes to AppRelatedPresenter, and one with 1 goes to AppPresenter; an
        // index with no presenter gives null.
        CardCreator presenter = getPresenterByIndex(model.cardType);
        if (presenter != null) {
            return presenter.createCardInfo(model);
        }
        return null;
    }

    /**
     * 根据卡片的modelIndex返回对应卡片的数据类的对象
     * @param index 卡片对应的modelIndex
     */
    public CardItem createModel(int index) {
        // Unregistered indices, including 0, give null. For example, createModel(54) returns a new
        // StrategyBaseCardOv.
        Class<? extends CardItem> cls = this.modelClasses.get(index);

        if (cls == null) {
            return null;
        }
        try {
            return cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 注册卡片
     * @param cardType 卡片的CardType对象
     * @param cls 卡片类的class对象
     */
    public void registerCardType(CardType cardType, Class<? extends Card> cls) {
        // Duplicates are detected by name, so a later CardType with an existing name is ignored
        // and consumes no index.
        if (cls != null && cardType != null && !cardClasses.containsKey(cardType)) {
            // nextIndex advances only for accepted types, giving consecutive adapter indices from
            // 0 in registration order.
            cardType.setAdapterIndex(this.nextIndex++);
            this.cardClasses.put(cardType, cls);
            this.cardTypesByName.put(cardType.name, cardType);
        }
    }

    /**
     * 通过卡片数据对象的cardType获得对应的转换器
     * @param index 卡片数据的cardType
     */
    public CardCreator getPresenterByIndex(int index) {
        return presentersByIndex.get(index);
    }

    /**
     * 获取当前所有卡片的CardType集合
     */
    public final Set<CardType> getCardTypes() {
        // Returns the map's live key view rather than a copy, and it iterates in HashMap order.
        return this.cardClasses.keySet();
    }
}
