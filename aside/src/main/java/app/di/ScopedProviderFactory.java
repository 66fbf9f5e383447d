/*
 * Marks a Lazy that ScopedProvider.of can wrap so its value is created once.
 */
package app.di;

import inject.Lazy;

public interface ScopedProviderFactory extends Lazy {}
