/*
 * Registers the radio block entity type, tying RadioBlockEntity's constructor to the radio block,
 * through a deferred register attached to an event bus by register.
 */
package com.torvonor.simpleonlineradio.block.entity;

import com.torvonor.simpleonlineradio.block.ModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = 
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "simpleonlineradio");

    /**
     * The supplier calls ModBlocks.RADIO_BLOCK.get(), so it works only after the block registry is
     * filled, which is why creation is deferred.
     */
    public static final RegistryObject<BlockEntityType<RadioBlockEntity>> RADIO_BE =
        BLOCK_ENTITIES.register("radio_be", () ->
                    BlockEntityType.Builder.m_155273_(RadioBlockEntity::new,
                        ModBlocks.RADIO_BLOCK.get()).m_58966_(null)
        );

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
