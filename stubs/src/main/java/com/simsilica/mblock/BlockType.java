// Stand-in for the block engine: one registered block type; its id is its index in BlockTypeIndex.
package com.simsilica.mblock;

public class BlockType {

    private final BlockName name;

    public BlockType( BlockName name ) {
        this.name = name;
    }

    public BlockName getName() {
        return name;
    }

    @Override
    public String toString() {
        return "BlockType[" + name + "]";
    }
}
