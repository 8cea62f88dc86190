/*
 * Callback for changes to a set of template spaces. It has one add and one remove overload per
 * space kind, plus a clear for all of them.
 */
package print.io;

public interface SpaceChangeListener {
  void add(PhotoTemplateSpace tmplSpace);
  void add(ImageTemplateSpace tmplSpace);
  void add(BackgroundTemplateSpace tmplSpace);
  void add(TextTemplateSpace tmplSpace);
  void add(MaskTemplateSpace tmplSpace);
  void add(FrameTemplateSpace tmplSpace);

  /**
   * CustomizeSpace has an add overload but no matching remove overload.
   */
  void add(CustomizeSpace space);

  void add(ClipartTemplateSpace tmplSpace);
  void add(ShapeTemplateSpace tmplSpace);
  void add(StickerTemplateSpace tmplSpace);

  void remove(PhotoTemplateSpace tmplSpace);
  void remove(ImageTemplateSpace tmplSpace);
  void remove(BackgroundTemplateSpace tmplSpace);
  void remove(TextTemplateSpace tmplSpace);
  void remove(MaskTemplateSpace tmplSpace);
  void remove(FrameTemplateSpace tmplSpace);
  void remove(ClipartTemplateSpace tmplSpace);
  void remove(ShapeTemplateSpace tmplSpace);
  void remove(StickerTemplateSpace tmplSpace);

  void clear();
}
