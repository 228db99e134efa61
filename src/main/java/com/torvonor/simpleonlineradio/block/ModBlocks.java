/*
 * Declares the radio block in a deferred register for the simpleonlineradio namespace; its
 * supplier runs only when the registry event fires on the bus passed to register.
 */
package com.torvonor.simpleonlineradio.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = 
        DeferredRegister.create(ForgeRegistries.BLOCKS, "simpleonlineradio");
    
    /**
     * Registered under id radio; the radio block entity type uses this entry as its valid block.
     */
    public static final RegistryObject<Block> RADIO_BLOCK = BLOCKS.register("radio",
        () -> new RadioBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60955_()));

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
