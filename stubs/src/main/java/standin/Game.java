// Stand-in for the Minecraft 1.20.1 / Forge 47 game (stubs/): both sides in one process, driven by plain calls.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The stand-in game: a server side (level, player, task queue) and a client side (Minecraft, its
 * level and player) in one process. Work sent between the sides is queued and runs on the calling
 * thread in runTasks(), which each entry point below calls before it returns.
 */
public final class Game {
    public static final int SCREEN_WIDTH = 854, SCREEN_HEIGHT = 480;
    private static Game current;

    public final Path gameDir;
    public final Minecraft minecraft;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final ClientLevel clientLevel;
    public final LocalPlayer player;
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    public final List<String> modIds;
    private final Queue<Runnable> serverTasks = new ConcurrentLinkedQueue<>();
    private final Connection connection = new Connection();
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, CompoundTag> unloaded = new HashMap<>();

    private Game(Path gameDir) throws Exception {
        current = this;
        this.gameDir = gameDir;
        FMLPaths.setGameDir(gameDir);
        minecraft = new Minecraft(SCREEN_WIDTH, SCREEN_HEIGHT);
        serverLevel = new ServerLevel(this::sendBlockUpdate);
        clientLevel = new ClientLevel();
        UUID id = UUID.nameUUIDFromBytes("Player".getBytes());
        serverPlayer = new ServerPlayer(serverLevel, id);
        player = new LocalPlayer(clientLevel, id);
        serverPlayer.f_36095_.synchronizer = this::syncInventory;
        modIds = ModLoader.loadMods(this);
        minecraft.f_91074_ = player;
        minecraft.f_91073_ = clientLevel;
        moveTo(0.5, 64, 0.5);
        login();
    }

    /**
     * Starts the game with every mod on the class path, or returns the running one (a process runs
     * one game). The game folder is the system property standin.gameDir, else a new temporary folder.
     */
    public static synchronized Game start() {
        if (current != null) return current;
        try {
            String dir = System.getProperty("standin.gameDir");
            return new Game(dir != null ? Files.createDirectories(Path.of(dir)) : Files.createTempDirectory("standin-game"));
        } catch (Exception e) {
            throw new IllegalStateException("The game did not start", e);
        }
    }

    public static Game current() { return current; }

    // --- the two sides' main threads ---

    public void runOnServer(Runnable task) { serverTasks.add(task); }

    public void runOnClient(Runnable task) { minecraft.execute(task); }

    /** Runs the work queued on both sides until none is left. */
    public void runTasks() {
        boolean ran;
        do {
            ran = false;
            for (Runnable task; (task = serverTasks.poll()) != null; ran = true) task.run();
            ran |= minecraft.runTasks();
        } while (ran);
    }

    /**
     * One game tick: queued work, the server's check that the open menu is still valid, the client
     * tick event (START and END), a frame of the open screen, and animateTick for the client's blocks
     * within 32 blocks.
     */
    public void tick() {
        runTasks();
        AbstractContainerMenu open = serverPlayer.containerMenu;
        if (open != serverPlayer.f_36095_ && !open.m_6875_(serverPlayer)) closeContainer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        screenText();
        for (Map.Entry<BlockPos, BlockState> e : List.copyOf(clientLevel.blocks().entrySet())) {
            BlockPos p = e.getKey();
            if (player.m_20275_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5) <= 32 * 32)
                e.getValue().m_60734_().m_214162_(e.getValue(), clientLevel, p, random);
        }
        runTasks();
    }

    /** Ticks until the condition holds, or fails after the timeout. */
    public void tickUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Condition not met within " + timeoutMillis + " ms");
            tick();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // --- the world and the player ---

    public Item item(String id) {
        String[] parts = id.split(":");
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
        if (item == null) throw new IllegalArgumentException("No item " + id);
        return item;
    }

    /** Puts a new stack of the item in the given inventory slot on the server and sends the inventory to the client. */
    public ItemStack give(int slot, Item item) {
        ItemStack stack = new ItemStack(item);
        serverPlayer.m_150109_().setItem(slot, stack);
        serverPlayer.f_36095_.m_38946_();
        runTasks();
        return stack;
    }

    /** Empties an inventory slot on the server and sends the inventory to the client. */
    public void clearSlot(int slot) {
        serverPlayer.m_150109_().setItem(slot, ItemStack.f_41583_);
        serverPlayer.f_36095_.m_38946_();
        runTasks();
    }

    /** Selects the hotbar slot held in the main hand, on both sides. */
    public void select(int hotbarSlot) {
        serverPlayer.m_150109_().selected = hotbarSlot;
        player.m_150109_().selected = hotbarSlot;
    }

    /** The lines the item adds to the tooltip of the client's stack in the slot. */
    public List<String> itemTooltip(int slot) {
        ItemStack stack = player.m_150109_().m_8020_(slot);
        List<Component> lines = new ArrayList<>();
        stack.m_41720_().m_7373_(stack, clientLevel, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /** The player drops the stack in the slot (ItemTossEvent); returns the dropped item entity. */
    public ItemEntity toss(int slot) {
        ItemEntity entity = dropFromSlot(slot);
        MinecraftForge.EVENT_BUS.post(new ItemTossEvent(entity, serverPlayer));
        serverPlayer.f_36095_.m_38946_();
        runTasks();
        return entity;
    }

    /** The player dies and drops the whole inventory (LivingDropsEvent); returns the drops. */
    public List<ItemEntity> die() {
        List<ItemEntity> drops = new ArrayList<>();
        for (int i = 0; i < serverPlayer.m_150109_().m_6643_(); i++) {
            if (!serverPlayer.m_150109_().m_8020_(i).m_41619_()) drops.add(dropFromSlot(i));
        }
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(serverPlayer, drops));
        serverPlayer.f_36095_.m_38946_();
        runTasks();
        return drops;
    }

    private ItemEntity dropFromSlot(int slot) {
        ItemStack stack = serverPlayer.m_150109_().m_8020_(slot);
        serverPlayer.m_150109_().setItem(slot, ItemStack.f_41583_);
        return new ItemEntity(serverLevel, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), stack);
    }

    /** The player opens a container such as a chest on the server (its slots, then the player's). */
    public void openContainer(Container container) {
        serverPlayer.containerMenu = new ChestMenu(serverPlayer.nextContainerId(), serverPlayer.m_150109_(), container);
    }

    /** The client logs out (ClientPlayerNetworkEvent.LoggingOut). */
    public void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        runTasks();
    }

    /** The player logs in again: PlayerLoggedInEvent on the server, then LoggingIn on the client. */
    public void login() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(serverPlayer));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        runTasks();
    }

    public void moveTo(double x, double y, double z) {
        serverPlayer.setPos(x, y, z);
        player.setPos(x, y, z);
    }

    /** Turns the player to look in a horizontal direction. */
    public void face(Direction direction) {
        float yRot = switch (direction) { case SOUTH -> 0; case WEST -> 90; case NORTH -> 180; case EAST -> 270; default -> 0; };
        serverPlayer.setYRot(yRot);
        player.setYRot(yRot);
    }

    /** Places the block of a block item at the position, on the server, as the player would. */
    public void place(BlockPos pos, Item blockItem) {
        BlockState state = ((BlockItem) blockItem).getBlock().m_5573_(new BlockPlaceContext(serverLevel, serverPlayer, pos));
        serverLevel.setBlock(pos, state);
        runTasks();
    }

    /** Breaks the block at the position on the server. */
    public void breakBlock(BlockPos pos) {
        serverLevel.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.m_49966_());
        runTasks();
    }

    /** Right-clicks the block: use on the client, then on the server. Returns the server's result. */
    public InteractionResult useBlock(BlockPos pos) {
        useOn(clientLevel, player, pos);
        InteractionResult[] result = new InteractionResult[1];
        runOnServer(() -> result[0] = useOn(serverLevel, serverPlayer, pos));
        runTasks();
        return result[0];
    }

    private static InteractionResult useOn(Level level, Player who, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.m_60734_().m_6227_(state, level, pos, who, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP));
    }

    /** Right-clicks with the item in the main hand: use on the client, then on the server. */
    public void useItem() {
        player.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(clientLevel, player, InteractionHand.MAIN_HAND);
        runOnServer(() -> {
            ItemStack stack = serverPlayer.m_21120_(InteractionHand.MAIN_HAND);
            if (!stack.m_41619_()) stack.m_41720_().m_7203_(serverLevel, serverPlayer, InteractionHand.MAIN_HAND);
        });
        runTasks();
    }

    /**
     * The chunk holding the position unloads: the server saves the block entity, then both sides drop
     * it (onChunkUnloaded). The block states stay.
     */
    public void unloadBlockEntity(BlockPos pos) {
        unloaded.put(pos, serverLevel.m_7702_(pos).m_187482_());
        serverLevel.unloadBlockEntity(pos);
        runOnClient(() -> clientLevel.unloadBlockEntity(pos));
        runTasks();
    }

    /**
     * The chunk loads again: the server's block entity is built from the saved tag (onLoad), and the
     * client's from the chunk data the server sends (handleUpdateTag, then onLoad).
     */
    public void loadBlockEntity(BlockPos pos) {
        BlockState state = serverLevel.getBlockState(pos);
        BlockEntity entity = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
        entity.m_142466_(unloaded.remove(pos));
        serverLevel.addBlockEntity(entity);
        CompoundTag chunkData = entity.m_5995_();
        runOnClient(() -> {
            BlockEntity clientEntity = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
            clientEntity.setLevel(clientLevel);
            clientEntity.handleUpdateTag(chunkData);
            clientLevel.addBlockEntity(clientEntity);
        });
        runTasks();
    }

    /** Sends the block at the position, and its block entity's update packet, to the client. */
    private void sendBlockUpdate(BlockPos pos) {
        BlockState state = serverLevel.getBlockState(pos);
        BlockEntity entity = serverLevel.m_7702_(pos);
        Packet<?> packet = entity != null ? entity.m_58483_() : null;
        runOnClient(() -> {
            if (!clientLevel.getBlockState(pos).equals(state)) clientLevel.setBlock(pos, state);
            BlockEntity clientEntity = clientLevel.m_7702_(pos);
            if (clientEntity != null && packet instanceof ClientboundBlockEntityDataPacket data) clientEntity.onDataPacket(connection, data);
        });
    }

    /** Copies the server's inventory to the client, as broadcasting the inventory menu does. */
    private void syncInventory() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < serverPlayer.m_150109_().m_6643_(); i++) stacks.add(serverPlayer.m_150109_().m_8020_(i).copy());
        runOnClient(() -> {
            for (int i = 0; i < stacks.size(); i++) player.m_150109_().setItem(i, stacks.get(i));
        });
    }

    // --- menus and screens ---

    /** The server closes the player's open menu (the close event fires); the client's screen closes too. */
    public void closeContainer() {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu == serverPlayer.f_36095_) return;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(serverPlayer, menu));
        serverPlayer.containerMenu = serverPlayer.f_36095_;
        runOnClient(() -> {
            if (minecraft.screen instanceof AbstractContainerScreen<?>) minecraft.m_91152_(null);
            player.containerMenu = player.f_36095_;
        });
        runTasks();
    }

    /** The player closes the screen (Escape); a container screen also closes its menu on the server. */
    public void closeScreen() {
        boolean container = minecraft.screen instanceof AbstractContainerScreen<?>;
        minecraft.m_91152_(null);
        player.containerMenu = player.f_36095_;
        if (container) runOnServer(this::closeContainer);
        runTasks();
    }

    public Screen screen() { return minecraft.screen; }

    /** Draws the open screen and returns the text it drew, in order. */
    public List<String> screenText() {
        GuiGraphics graphics = new GuiGraphics();
        if (minecraft.screen != null) minecraft.screen.m_88315_(graphics, -1, -1, 0f);
        return graphics.texts();
    }

    /** Draws the HUD overlays and returns the text they drew. */
    public List<String> hudText() {
        GuiGraphics graphics = new GuiGraphics();
        ForgeGui gui = new ForgeGui();
        overlays.values().forEach(o -> o.render(gui, graphics, 0f, SCREEN_WIDTH, SCREEN_HEIGHT));
        return graphics.texts();
    }

    /** The visible widgets of the open screen with this label, in order. */
    public List<AbstractWidget> widgets(String label) {
        if (minecraft.screen == null) throw new IllegalStateException("No screen is open");
        return minecraft.screen.children().stream()
                .filter(c -> c instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equals(label))
                .map(c -> (AbstractWidget) c).toList();
    }

    public AbstractWidget widget(String label) { return widget(label, 0); }

    public AbstractWidget widget(String label, int index) {
        List<AbstractWidget> found = widgets(label);
        if (found.size() <= index) throw new IllegalArgumentException("No widget '" + label + "' #" + index + " on " + minecraft.screen.getClass().getSimpleName());
        return found.get(index);
    }

    /**
     * Clicks the widget with this label (the index-th one, counting from 0) as the player sees it in a
     * frame drawn just before; returns whether it took the click.
     */
    public boolean click(String label, int index) {
        screenText();
        AbstractWidget w = widget(label, index);
        boolean taken = minecraft.screen.m_6375_(w.centerX(), w.centerY(), 0);
        runTasks();
        return taken;
    }

    public boolean click(String label) { return click(label, 0); }

    /** Clicks into the text box with this label and types the text; returns the box's value afterwards. */
    public String type(String boxLabel, String text) {
        screenText();
        EditBox box = (EditBox) widget(boxLabel);
        minecraft.screen.m_6375_(box.centerX(), box.centerY(), 0);
        for (char c : text.toCharArray()) minecraft.screen.charTyped(c);
        runTasks();
        return box.m_94155_();
    }

    /** The tooltip text of the widget with this label in a frame drawn now, or "" when it has none. */
    public String tooltip(String label) {
        screenText();
        var tooltip = widget(label).getTooltip();
        return tooltip == null ? "" : tooltip.getMessage().getString();
    }

    public List<String> chat() { return minecraft.chat; }
}
