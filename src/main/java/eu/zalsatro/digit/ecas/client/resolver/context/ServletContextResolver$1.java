package eu.zalsatro.digit.ecas.client.resolver.context;
