package example;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import standin.Game;

/**
 * The README's start command: starts the stand-in game with the mod loaded as Forge loads it,
 * places a radio block in front of the player, right-clicks it and prints the radio screen's text.
 */
public class Start {
    public static void main(String[] args) {
        Game game = Game.start();
        BlockPos pos = new BlockPos(2, 64, 0);
        game.face(Direction.EAST);
        game.place(pos, game.item("simpleonlineradio:radio"));
        game.useBlock(pos);
        System.out.println("Screen: " + game.screen().getClass().getSimpleName());
        game.screenText().forEach(line -> System.out.println("  " + line));
        System.exit(0);
    }
}
