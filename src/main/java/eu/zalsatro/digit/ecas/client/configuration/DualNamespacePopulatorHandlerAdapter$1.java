package eu.zalsatro.digit.ecas.client.configuration;

/* synthetic */class DualNamespacePopulatorHandlerAdapter$1 {
}
