// Stand-in for the Minecraft 1.20.1 host (stubs/): only the members the mod uses, plain working bodies.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Literal or translatable text with appended siblings and a colour. */
public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, boolean translatable) { this.text = text; this.translatable = translatable; }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_178520_(format.getColor());
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(translatable ? Language.getInstance().getOrDefault(text) : text);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    /**
     * Gives the plain text here, while the game's toString shows the structure, such as
     * literal{...} with siblings and style.
     */
    @Override public String toString() { return getString(); }
}
