/*
 * CardRegistry's singleton maps card types to adapter indices, presenters and model classes. Every
 * registered type must have its own non-negative adapter index, and findCardType must return the
 * same instance by name. Presenters are looked up by an item's index or by type, and models are
 * created from a model index, with null wherever nothing is registered. CardType objects are equal
 * by name; an empty name is refused, and the first adapter index set stays.
 */
package com.baidu.androidstore.cards.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.ov.card.NormalCollectionCard;
import com.baidu.androidstore.ui.cards.convert.AppPresenter;
import com.baidu.androidstore.ui.cards.convert.AppRelatedPresenter;
import com.baidu.androidstore.ui.cards.convert.NormalCollectionPresenter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The registry built from the CardType constants: every type with a card class gets its own
 * adapter index, presenters are found by the index items carry, models by their model index.
 */
@RunWith(RobolectricTestRunner.class)
public class CardRegistryTest {

    @Test
    public void everyCardTypeHasItsOwnAdapterIndex() {
        CardRegistry registry = CardRegistry.getInstance();
        Set<Integer> indices = new HashSet<>();
        // For every registered type the index is non-negative and unique (Set.add gives false on a
        // repeat), and a lookup by name gives back the same instance.
        for (CardType type : registry.getCardTypes()) {
            assertTrue(type.name, type.getAdapterIndex() >= 0);
            assertTrue(type.name, indices.add(type.getAdapterIndex()));
            assertSame(type, registry.findCardType(type.name));
        }
        assertTrue(indices.size() >= 40);
    }

    @Test
    public void presentersAndModelsAreFoundByIndex() {
        CardRegistry registry = CardRegistry.getInstance();
        // Index 1 resolves to AppPresenter and 10011 to AppRelatedPresenter.
        assertTrue(registry.getPresenterByIndex(1) instanceof AppPresenter);
        assertTrue(registry.getPresenterByIndex(10011) instanceof AppRelatedPresenter);
        assertTrue(registry.getPresenter(CardType.NORMAL_COLLECTION) instanceof NormalCollectionPresenter);
        // index 0 keeps a presenter out of the index lookup
        assertNull(registry.getPresenterByIndex(0));
        assertNotNull(registry.getPresenter(CardType.RING_CARD));
        // A model is created only for a registered model index: 33 gives a NormalCollectionCard,
        // while 0 gives null. 10011 also gives null even though it has a presenter.
        CardItem model = registry.createModel(33);
        assertTrue(model instanceof NormalCollectionCard);
        assertNull(registry.createModel(0));
        assertNull(registry.createModel(10011));
    }

    @Test
    public void cardTypesAreEqualByName() {
        // A new instance named "app" equals the CardType.APP constant and hashes the same, so the
        // two are interchangeable as hash keys.
        CardType a = new CardType("app");
        assertEquals(CardType.APP, a);
        assertEquals(CardType.APP.hashCode(), a.hashCode());
        // the first non-negative adapter index sticks
        CardType t = new CardType("probe");
        t.setAdapterIndex(3);
        t.setAdapterIndex(5);
        assertEquals(3, t.getAdapterIndex());
    }

    /**
     * An empty name is refused with IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aCardTypeNeedsAName() {
        new CardType("");
    }
}
