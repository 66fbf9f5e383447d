/*
 * Reads JSON tokens straight from a String kept in field f, using field b as the cursor and -1 as
 * a stop marker. Each reading method first calls C, which skips whitespace and comments and stores
 * the next significant position. It then looks at the character there: l consumes it, y only
 * peeks, m demands a given character, and i tells whether a value can start.
 */
package app.json;

import com.google.firebase.storage.q_2;

public final class JsonStringReader extends q_2 {

  public JsonStringReader(String str) {
    super(str);
  }

  @Override
  public final byte l() {
    int pos = C();
    String source = (String) this.f;
    // At end of input, or with the cursor at -1, token 10 is returned without moving the cursor.
    if (pos >= source.length() || pos == -1) return 10;
    this.b = pos + 1;
    return JsonTokens.of(source.charAt(pos));
  }

  @Override
  public final byte y() {
    int pos = C();
    String source = (String) this.f;
    if (pos >= source.length() || pos == -1) return 10;
    this.b = pos; // Peek only
    return JsonTokens.of(source.charAt(pos));
  }

  @Override
  public final void m(char expectedToken) {
    int pos = C();
    String source = (String) this.f;
    if (pos >= source.length() || pos == -1) {
      // Running out of input sets the cursor to -1 before F is given the expected character.
      this.b = -1;
      F(expectedToken);
      throw null;
    }

    char ch = source.charAt(pos);
    // The cursor moves past the character even when it does not match.
    this.b = pos + 1;
    if (ch != expectedToken) {
      F(expectedToken);
      throw null;
    }
  }

  @Override
  public final boolean i() {
    int pos = C();
    String source = (String) this.f;
    if (pos >= source.length() || pos == -1) return false;
    char ch = source.charAt(pos);
    // A comma, colon, closing bracket or closing brace cannot begin a value, so only those give
    // false here, along with end of input.
    return ch != ',' && ch != ':' && ch != ']' && ch != '}';
  }

  // Skips whitespace and comments, stores and returns the next significant position.
  @Override
  public final int C() {
    int pos = this.b;
    // A cursor of -1 is returned as is, so the stop state survives repeated calls.
    if (pos == -1) return pos;

    String source = (String) this.f;
    scan:
    while (pos < source.length()) {
      char ch = source.charAt(pos);
      switch (ch) {
        case ' ':
        case '\n':
        case '\r':
        case '\t':
          pos++;
          break;
        case '/':
          // A slash that is the last character, or one followed by anything but * or /, stops the
          // scan and is left as a significant character.
          if (pos + 1 >= source.length()) {
            break scan;
          }

          char next = source.charAt(pos + 1);
          if (next == '*') {
            int end = source.indexOf("*/", pos + 2);
            if (end == -1) {
              // For a block comment that never closes, the cursor is moved to the end before q_2.t
              // raises the error.
              this.b = source.length();
              q_2.t(this, "Expected end of the block comment: \"*/\", but had EOF instead", 0, null, 6);
              throw null;
            }

            pos = end + 2;
            break;
          } else if (next == '/') {
            int end = source.indexOf('\n', pos + 2);
            // A line comment without a newline runs to the end of input; otherwise scanning
            // resumes after the newline, so "// x\n1" stops on the 1.
            if (end == -1) {
              pos = source.length();
              break;
            }

            pos = end + 1;
            break;
          } else {
            break scan;
          }

        default:
          break scan;
      }
    }

    this.b = pos;
    return pos;
  }
}
