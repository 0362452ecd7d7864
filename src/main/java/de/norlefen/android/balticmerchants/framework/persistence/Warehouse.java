package de.norlefen.android.balticmerchants.framework.persistence;

import android.app.Application;
import android.content.Context;

import java.io.Serializable;

import de.norlefen.android.balticmerchants.R;
import de.norlefen.android.balticmerchants.datamodel.constants.Products;
import de.norlefen.android.balticmerchants.framework.sound.SoundManager;
import de.norlefen.android.balticmerchants.uiutils.DialogUtil;
import de.norlefen.android.balticmerchants.utils.BuildingLevelProvider;

/**
 * The goods in the kontor, by product uid. The kontor holds at most the effect of its building (1002) in goods.
 */
public class Warehouse implements Serializable {

    private final float[] amounts = new float[Products.values().length + 1];

    public float getWood() { return amounts[Products.WOOD.uid]; }
    public float getStone() { return amounts[Products.STONE.uid]; }
    public float getTar() { return amounts[Products.TAR.uid]; }
    public float getCloth() { return amounts[Products.CLOTH.uid]; }
    public float getGrain() { return amounts[Products.GRAIN.uid]; }

    public float getAmountByProductUid(Products product) {
        return amounts[product.uid];
    }

    public float getAmountByProductUid(int productUid) {
        return amounts[productUid];
    }

    public float getTotalAmount() {
        float total = 0;
        for (float productAmount : amounts) {
            total += productAmount;
        }
        return total;
    }

    /**
     * What the kontor can still take: its capacity less all goods in it.
     */
    public float getFreeRoom(GameState state) {
        return BuildingLevelProvider.getCurrentBuildingLevel(state, 1002).getEffect() - getTotalAmount();
    }

    /**
     * Adds the amount, within the kontor's free room when limitToCapacity is set, and returns what was not stored.
     */
    public float addAmountByProductUid(Products product, float amount, GameState state, boolean limitToCapacity) {
        float stored = limitToCapacity ? Math.max(0, Math.min(amount, getFreeRoom(state))) : amount;
        amounts[product.uid] += stored;
        return amount - stored;
    }

    /**
     * As addAmountByProductUid; tells the player when the kontor had no room for all of it, and plays the sell
     * sound for what was stored when playSound is set.
     */
    public float addAmountByProductUidAndNotify(Products product, float amount, GameState state, boolean limitToCapacity,
                                                boolean notifyWhenFull, boolean playSound, Context context) {
        float notStored = addAmountByProductUid(product, amount, state, limitToCapacity);
        if (notifyWhenFull && notStored > 0) {
            DialogUtil.showGeneralToast(context, R.string.kontor_is_full);
        }
        if (playSound && notStored < amount) {
            SoundManager.getInstance((Application) context.getApplicationContext()).playSound(R.raw.sell);
        }
        return notStored;
    }

    public void removeAmountByProductUid(int productUid, float amount) {
        amounts[productUid] -= amount;
    }
}
