package app.recognition;

import com.dorterio.mangatranslator.model.tlx.TlxLineModel;

import java.util.function.Predicate;

/**
 * Keeps only horizontal lines. The orientation is judged against the owner's recogniser language.
 */
public final class HorizontalLinePredicate implements Predicate {
  public final OcrCallback owner;

  public HorizontalLinePredicate(OcrCallback owner) {
    this.owner = owner;
  }

  @Override
  public final boolean test(Object object) {
    // Elements that are not TlxLineModel throw ClassCastException.
    return ((TlxLineModel) object).getOrientation(this.owner.recognizer.language) == TlxLineModel.OrientationStatus.HORIZONTAL;
  }
}
