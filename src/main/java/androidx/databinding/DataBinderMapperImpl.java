package androidx.databinding;

/**
 * The merged mapper DataBindingUtil loads by this name: the app's mapper, which hands on to the
 * base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.vallatra.mdoremi.DataBinderMapperImpl());
  }
}
