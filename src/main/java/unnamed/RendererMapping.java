package unnamed;

public final class RendererMapping {

    public final Mapper mapper;
    public final int[] indexes;

    /**
     * All variants do the same work: the list is copied into a mapper and indexes is kept as
     * given.
     */
    public RendererMapping(ElementList list, int[] indexes, int variant) {
        switch (variant) {
            case 1:
                this.mapper = Mapper.copyOf(list);
                this.indexes = indexes;
                break;
            case 2:
                this.mapper = Mapper.copyOf(list);
                this.indexes = indexes;
                break;
            default:
                this.mapper = Mapper.copyOf(list);
                this.indexes = indexes;
        }
    }
}
